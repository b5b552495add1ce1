package strings

/** Whether a text has something besides blanks. */
object TextChecks {
    fun isPresent(text: String?): Boolean = !text.isNullOrBlank()

    fun hasText(text: String?): Boolean = isPresent(text)
}

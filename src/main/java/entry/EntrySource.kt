package entry

/** Where the user came from into the page being opened; set by the page that opens it. */
object EntrySource {
    @Volatile
    var value: String = ""

    fun current(): String = value
}

package paymentlabel

/** The platform a third-party payment came through, as shown ("gofood" -> "Gofood"). */
fun platformLabel(platform: String?): String = platform.orEmpty().replaceFirstChar { it.uppercase() }

/** How a third-party payment was made: its sub-channel and form, else the platform. */
fun paymentLabel(platform: String, subChannel: String?, paymentForm: String?): String =
    listOfNotNull(subChannel, paymentForm).filter { it.isNotEmpty() }.joinToString(" · ").ifEmpty { platformLabel(platform) }

package pax

/** The result codes a PAX SI terminal answers when the card holder or cashier cancelled the sale. */
fun paxCancelCodes(): List<String> = listOf("CANCELLED", "USER_CANCEL", "ABORTED")

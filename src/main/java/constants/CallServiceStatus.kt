package constants

/** The service statuses of the waiter calls, one call-service page each, in tab order. */
object CallServiceStatus {
    fun statusList() = listOf("unhandled", "handled")
}

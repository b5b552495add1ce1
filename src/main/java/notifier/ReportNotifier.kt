package notifier

import navigation.Routes

/** Told when a report email was accepted for sending: the success page follows. */
object ReportNotifier {
    fun notifyEmailSaved() = Routes.open(Routes.build(Routes.REPORT_SEND_EMAIL_SUCCESS))
}

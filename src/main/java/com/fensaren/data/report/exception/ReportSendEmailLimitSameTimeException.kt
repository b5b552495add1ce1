package com.fensaren.data.report.exception

/** Another report email is still being sent (code 24001). */
class ReportSendEmailLimitSameTimeException : Exception()

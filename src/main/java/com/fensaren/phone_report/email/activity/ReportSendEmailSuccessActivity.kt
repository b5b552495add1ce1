/*
 * Shows the send-email success screen for the route below and reads no intent arguments.
 * super.onCreate runs first, so the generated base class finishes its setup before the content is
 * composed.
 */
package com.fensaren.phone_report.email.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/phone_report/report_send_email_success")
class ReportSendEmailSuccessActivity : Hilt_ReportSendEmailSuccessActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent(
            content = { ReportSendEmailSuccessScreen() }
        )
    }
}

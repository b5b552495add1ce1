/*
 * Shows the email report setting screen, which ARouter opens by its route path. onCreate gets the
 * activity-scoped view model and calls initPage on it before composing. It then shows
 * EmailReportSettingView full-screen inside AppTheme.
 */
package com.fensaren.phone_report.setting.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_report.setting.view_model.EmailReportSettingViewModel
import dagger.hilt.android.AndroidEntryPoint
import theme.AppTheme

@AndroidEntryPoint
@Route(path = "/phone_report/email_report_setting")
class EmailReportSettingActivity : Hilt_EmailReportSettingActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // viewModels creates or reuses one instance tied to this activity. After a configuration
        // change, initPage runs again on the same instance.
        val emailSettingViewModel: EmailReportSettingViewModel by viewModels()

        emailSettingViewModel.initPage()
        setContent {
            AppTheme {
                EmailReportSettingView(
                    modifier = Modifier.fillMaxSize()
                )
            }
        }
    }

    override fun getPageName() = "report_email_setting"
}

/*
 * Shows the report setting screen, which ARouter opens by its route path. It composes
 * ReportSettingView full-screen inside AppTheme and reports its page name for the base activity.
 */
package com.fensaren.phone_report.setting.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import com.alibaba.android.arouter.facade.annotation.Route
import dagger.hilt.android.AndroidEntryPoint
import theme.AppTheme

@AndroidEntryPoint
@Route(path = "/phone_report/report_setting")
class ReportSettingActivity : Hilt_ReportSettingActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            AppTheme {
                ReportSettingView(
                    modifier = Modifier.fillMaxSize()
                )
            }
        }
    }

    override fun getPageName() = "report_setting"
}

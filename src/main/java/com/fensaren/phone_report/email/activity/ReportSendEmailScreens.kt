/*
 * Two screens for emailing a report. The form reads ReportSendEmailViewModel state: tips that
 * close on tap, the period text, a warning for long ranges, an email field that writes through
 * setEmail, an error line and a send button calling saveConfig. The success screen only confirms
 * and closes. Both run inside AppTheme and cast LocalContext to Activity to finish it.
 */
package com.fensaren.phone_report.email.activity

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_report.R
import com.fensaren.phone_report.email.view_model.ReportSendEmailViewModel
import modifiers.appClickable
import theme.AppTheme
import theme.BodyStyle
import theme.CaptionTextStyle
import theme.DangerColor
import theme.PageBackgroundColor
import theme.PrimaryColor
import theme.TextWarning
import theme.TitleStyle
import widget.AppButton
import widget.CommonAppBar

/** The address to send the period's report to, checked before it is sent. */
@Composable
fun ReportSendEmailScreen() = AppTheme {
    // The view model is scoped to the nearest owner, so both reads and writes go to the same
    // instance across recompositions.
    val viewModel: ReportSendEmailViewModel = viewModel()
    val context = LocalContext.current
    Column(Modifier.fillMaxSize().background(PageBackgroundColor)) {
        // The cast throws if the screen is not hosted by an Activity.
        CommonAppBar(stringResource(R.string.report_send_email), onBack = { (context as Activity).finish() })
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Tapping the tips hands the context to closeTips.
            if (viewModel.showTips.value) {
                Text(stringResource(R.string.report_send_email_tips), style = BodyStyle.copy(color = TextWarning),
                    modifier = Modifier.appClickable { viewModel.closeTips(context) })
            }
            // dateRangeText fills the period string's format argument.
            Text(stringResource(R.string.report_period, viewModel.dateRangeText), style = BodyStyle)
            // Shown only while the view model flags the range as long.
            if (viewModel.longRange.value) {
                Text(stringResource(R.string.report_long_range_tips), style = CaptionTextStyle.copy(color = TextWarning))
            }
            OutlinedTextField(
                value = viewModel.email.value,
                onValueChange = viewModel::setEmail,
                label = { Text(stringResource(R.string.report_email)) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            // An empty message hides the error line completely.
            if (viewModel.errorMessage.value.isNotEmpty()) {
                Text(viewModel.errorMessage.value, style = CaptionTextStyle.copy(color = DangerColor))
            }
            // The button is always enabled; validation messages come back through errorMessage.
            AppButton(stringResource(R.string.report_send), Modifier.fillMaxWidth(), onClick = viewModel::saveConfig)
        }
    }
}

/** Shown once the report email was accepted. */
@Composable
fun ReportSendEmailSuccessScreen() = AppTheme {
    val context = LocalContext.current
    // spacedBy with CenterVertically both spaces the items and centres the whole group vertically.
    Column(
        Modifier.fillMaxSize().background(PageBackgroundColor).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(stringResource(R.string.report_send_email_success), style = TitleStyle.copy(color = PrimaryColor))
        Text(stringResource(R.string.report_send_email_success_tips), style = BodyStyle)
        // Confirm only finishes the activity.
        AppButton(stringResource(R.string.common_confirm), Modifier.fillMaxWidth()) { (context as Activity).finish() }
    }
}

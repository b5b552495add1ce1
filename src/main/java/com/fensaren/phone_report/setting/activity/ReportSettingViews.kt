/*
 * Two settings screens: a report settings page whose only row opens the email settings route, and
 * the email settings page itself. The email page reads and writes the state held by
 * EmailReportSettingViewModel directly. Its switches, address fields and add buttons change that
 * state in place, and Save calls saveConfig with the activity.
 */
package com.fensaren.phone_report.setting.activity

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_report.R
import com.fensaren.phone_report.setting.model.EmailSettingItemModel
import com.fensaren.phone_report.setting.view_model.EmailReportSettingViewModel
import modifiers.appClickable
import navigation.Routes
import theme.BodyStyle
import theme.CaptionTextStyle
import theme.DangerColor
import theme.LabelTextStyle
import theme.PageBackgroundColor
import theme.PrimaryColor
import widget.AppButton
import widget.CommonAppBar
import widget.LoadErrorView
import widget.LoadingView

/** The report settings: the entry to the scheduled report emails. */
@Composable
fun ReportSettingView(modifier: Modifier) {
    val context = LocalContext.current
    Column(modifier.background(PageBackgroundColor)) {
        // The context is cast to Activity only when back is pressed.
        CommonAppBar(stringResource(R.string.report_setting), onBack = { (context as Activity).finish() })
        Text(
            stringResource(R.string.report_email_setting),
            style = BodyStyle,
            modifier = Modifier.fillMaxWidth().background(Color.White)
                .appClickable { Routes.open(Routes.build(Routes.EMAIL_REPORT_SETTING), context) }.padding(16.dp),
        )
    }
}

/** The daily and monthly report emails: on or off, and the addresses they go to. */
@Composable
fun EmailReportSettingView(modifier: Modifier) {
    val viewModel: EmailReportSettingViewModel = viewModel()
    val activity = LocalContext.current as Activity
    Column(modifier.background(PageBackgroundColor)) {
        CommonAppBar(stringResource(R.string.report_email_setting), onBack = { activity.finish() }, trailing = {
            Text(stringResource(R.string.report_save), style = LabelTextStyle.copy(color = PrimaryColor),
                modifier = Modifier.appClickable { if (!viewModel.saving.value) viewModel.saveConfig(activity) })
        })
        // The sections appear only once the load is Completed. Error shows the error view, and any
        // other state shows the loading view.
        when (viewModel.loadState.value) {
            LoadState.Completed -> Column(Modifier.verticalScroll(rememberScrollState())) {
                // The daily and monthly sections share one layout and the same item factory; only
                // their switch state and address list differ.
                EmailSection(stringResource(R.string.report_daily_email), viewModel.dailyEnable, viewModel.dailyEmails, viewModel::createEmailItem)
                EmailSection(stringResource(R.string.report_monthly_email), viewModel.monthlyEnable, viewModel.monthlyEmails, viewModel::createEmailItem)
            }
            LoadState.Error -> LoadErrorView(Modifier.fillMaxWidth().padding(top = 50.dp))
            else -> LoadingView(Modifier.fillMaxWidth().padding(top = 50.dp))
        }
    }
}

@Composable
private fun EmailSection(
    title: String, enabled: MutableState<Boolean>, emails: SnapshotStateList<EmailSettingItemModel>, newItem: () -> EmailSettingItemModel,
) {
    Column(Modifier.padding(12.dp).background(Color.White).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(title, style = LabelTextStyle, modifier = Modifier.weight(1f))
            Switch(checked = enabled.value, onCheckedChange = { enabled.value = it })
        }
        // Switching off hides the addresses but leaves them in the list, so they come back when
        // switched on again.
        if (enabled.value) {
            emails.forEach { item ->
                OutlinedTextField(item.email.value, { item.email.value = it }, Modifier.fillMaxWidth(), singleLine = true,
                    isError = item.isShowErrorTips.value, label = { Text(stringResource(R.string.report_email)) })
                // The error caption follows the item's own flag, which this view only reads and
                // never sets.
                if (item.isShowErrorTips.value) {
                    Text(stringResource(R.string.report_enter_correct_e_mail), style = CaptionTextStyle.copy(color = DangerColor))
                }
            }
            // Appends a fresh item from newItem to the end of the list, and the section recomposes
            // with one more field.
            AppButton(stringResource(R.string.report_add_email), Modifier.fillMaxWidth(), onClick = { emails.add(newItem()) })
        }
    }
}

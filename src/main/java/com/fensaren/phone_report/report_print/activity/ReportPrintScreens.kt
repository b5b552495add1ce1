/*
 * Two print screens and the pieces they share. ReportPrintContent only lists the report types and
 * the period from ReportPrintViewModel. NewReportPrintContent lets the user tick report types held
 * by NewReportPrintViewModel and then calls printReport. Both compose PrinterWindows after their
 * page column, so the printer dialogs, driven by flags on PrinterBaseViewModel, appear over the
 * page. reportName turns a report type key into its label for both screens.
 */
package com.fensaren.phone_report.report_print.activity

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Checkbox
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.printer.view_model.PrinterBaseViewModel
import com.fensaren.phone_common.ui.view.ButtonArrangement
import com.fensaren.phone_report.R
import com.fensaren.phone_report.report_print.view_model.NewReportPrintViewModel
import com.fensaren.phone_report.report_print.view_model.ReportPrintViewModel
import dialog.CommonDialog
import modifiers.appClickable
import theme.AppTheme
import theme.BodyStyle
import theme.LabelTextStyle
import theme.PageBackgroundColor
import widget.AppButton
import widget.CommonAppBar
import widget.LoadingView

/** The report sections handed to the legacy print page, with the period they cover. */
object ReportPrintContent {
    @Composable
    fun Content() = AppTheme {
        // viewModel() scopes the view model to the hosting owner, so it survives recomposition.
        // The cast on the next line means this screen must be hosted in an Activity.
        val viewModel: ReportPrintViewModel = viewModel()
        val activity = LocalContext.current as Activity
        Column(Modifier.fillMaxSize().background(PageBackgroundColor)) {
            CommonAppBar(stringResource(R.string.report_print), onBack = { activity.finish() })
            // The period is shown as the start and end date strings joined by a tilde.
            Text(stringResource(R.string.report_period, "${viewModel.startDate}~${viewModel.endDate}"), style = BodyStyle,
                modifier = Modifier.padding(16.dp))
            viewModel.reportTypes.forEach {
                Text(stringResource(reportName(it)), style = BodyStyle,
                    modifier = Modifier.fillMaxWidth().background(Color.White).padding(16.dp))
            }
        }
        // Composed after the column, so the dialogs sit over the page.
        PrinterWindows(viewModel)
    }
}

/** The report types to print for the shop and period, ticked as last printed, and the print button. */
object NewReportPrintContent {
    @Composable
    fun Content() = AppTheme {
        val viewModel: NewReportPrintViewModel = viewModel()
        val activity = LocalContext.current as Activity
        Column(Modifier.fillMaxSize().background(PageBackgroundColor)) {
            CommonAppBar(stringResource(R.string.report_print), onBack = { activity.finish() })
            // Any state other than Completed keeps the loading view up, including a failed load.
            if (viewModel.loadState.value != LoadState.Completed) {
                LoadingView(Modifier.fillMaxWidth().weight(1f))
            } else {
                Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
                    ReportGroup(R.string.report_in_store_orders, viewModel.inStoreReports, viewModel)
                    // Online reports are offered only while promotionEnabled is true.
                    if (viewModel.promotionEnabled.value) ReportGroup(R.string.report_online_orders, viewModel.onlineReports, viewModel)
                }
            }
            // The list or the loading view takes the remaining height by weight, which keeps this
            // button at the bottom. It is enabled only with at least one report selected and no
            // print running.
            AppButton(
                stringResource(R.string.report_print), Modifier.fillMaxWidth().padding(16.dp),
                enabled = viewModel.selectedReports.isNotEmpty() && !viewModel.printing.value, onClick = viewModel::printReport,
            )
        }
        PrinterWindows(viewModel)
    }
}

@Composable
private fun ReportGroup(title: Int, reports: List<String>, viewModel: NewReportPrintViewModel) {
    Text(stringResource(title), style = LabelTextStyle, modifier = Modifier.padding(16.dp))
    // The row click and the checkbox both toggle the same report, so a tap anywhere on the row
    // flips it. The tick is read from selectedReports on each composition.
    reports.forEach { report ->
        Row(
            Modifier.fillMaxWidth().background(Color.White).appClickable { viewModel.toggleReport(report) }.padding(horizontal = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Checkbox(report in viewModel.selectedReports, { viewModel.toggleReport(report) })
            Text(stringResource(reportName(report)), style = BodyStyle)
        }
    }
}

/** No cloud printer to print on, or none that answers. */
@Composable
private fun PrinterWindows(viewModel: PrinterBaseViewModel) {
    // Each flag is paired with its message and drives one dialog; confirming or dismissing clears
    // that flag. If both flags are set, both dialogs show together.
    listOf(
        viewModel.showPrinterSettingWindow to R.string.report_print_no_cloud_printer,
        viewModel.showPrinterDisconnectWindow to R.string.report_print_printer_offline,
    ).forEach { (shown, message) ->
        CommonDialog(
            shown.value, message = stringResource(message), confirm = stringResource(R.string.common_got_it),
            buttonArrangement = ButtonArrangement.Single, onConfirm = { shown.value = false }, onDismiss = { shown.value = false },
        )
    }
}

/**
 * Unknown report keys fall back to the generic print label instead of failing.
 */
private fun reportName(type: String) = when (type) {
    "summary" -> R.string.report_print_summary
    "order_report" -> R.string.report_print_order_report
    "payment_report" -> R.string.report_print_payment_report
    "category_sale_report" -> R.string.report_print_category_sale_report
    "product_sale_report" -> R.string.report_print_product_sale_report
    "in_store_completed_orders_summary" -> R.string.report_print_in_store_completed_orders_summary
    "in_store_sales_summary" -> R.string.report_print_in_store_sales_summary
    "in_store_checkout_report" -> R.string.report_print_in_store_checkout_report
    "in_store_category_report" -> R.string.report_print_in_store_category_report
    "in_store_product_report" -> R.string.report_print_in_store_product_report
    "in_store_extra_needing_report" -> R.string.report_print_in_store_extra_needing_report
    "in_store_extra_option_report" -> R.string.report_print_in_store_extra_option_report
    "in_store_tax_report" -> R.string.report_print_in_store_tax_report
    "in_store_pay_in_pay_out" -> R.string.report_print_in_store_pay_in_pay_out
    "in_store_performance_report" -> R.string.report_print_in_store_performance_report
    "in_store_special_case" -> R.string.report_print_in_store_special_case
    "online_completed_orders_summary" -> R.string.report_print_online_completed_orders_summary
    "online_order_source" -> R.string.report_print_online_order_source
    "online_product_report" -> R.string.report_print_online_product_report
    "online_checkout_report" -> R.string.report_print_online_checkout_report
    "online_tax_report" -> R.string.report_print_online_tax_report
    else -> R.string.report_print
}

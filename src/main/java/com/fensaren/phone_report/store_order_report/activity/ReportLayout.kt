/*
 * Draws the shop order report screen inside AppTheme: an app bar with a back action and an
 * order-record link, the period tabs, the order-type tabs, and then a loading view, an error view
 * or the table. Each control hands its change to ShopOrderReportViewModel, and the screen reads
 * that view model's state back to decide what to draw.
 */
package com.fensaren.phone_report.store_order_report.activity

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_report.R
import com.fensaren.phone_report.main_report.ui.view.PeriodTabs
import com.fensaren.phone_report.main_report.ui.view.ReportTabs
import com.fensaren.phone_report.store_order_report.ui.view.TableView
import com.fensaren.phone_report.store_order_report.view_model.ShopOrderReportViewModel
import modifiers.appClickable
import theme.AppTheme
import theme.LabelTextStyle
import theme.PageBackgroundColor
import theme.PrimaryColor
import widget.CommonAppBar
import widget.LoadErrorView
import widget.LoadingView

/** The shop's orders per hour or day of the period, by order type. */
@Composable
fun ReportLayout() = AppTheme {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so
    // recompositions reuse the same view model and its state.
    val viewModel: ShopOrderReportViewModel = viewModel()
    val context = LocalContext.current
    Column(Modifier.fillMaxSize().background(PageBackgroundColor)) {
        // The back action casts the context to Activity, so this composable must be hosted in an
        // Activity; the trailing label passes the same context to openOrderRecordPage.
        CommonAppBar(stringResource(R.string.report_order_report), onBack = { (context as Activity).finish() }, trailing = {
            Text(stringResource(R.string.report_order_record), style = LabelTextStyle.copy(color = PrimaryColor),
                modifier = Modifier.appClickable { viewModel.openOrderRecordPage(context) })
        })
        PeriodTabs(viewModel.filterTimeState, viewModel::updateTimeFilter)
        // Each tab pairs a key with its label; the key, "all", "in" or "out", is what setOrderType
        // receives, and orderType.value is passed as the current choice.
        ReportTabs(
            listOf("all" to stringResource(R.string.common_all), "in" to stringResource(R.string.report_dine_in),
                "out" to stringResource(R.string.report_take_away)),
            viewModel.orderType.value,
            viewModel::setOrderType,
        )
        // Only Loading and Error replace the table; any other state, including NoLoading, draws
        // the table with whatever columns and rows the view model holds.
        if (viewModel.loadState.value == LoadState.Loading) {
            LoadingView(Modifier.fillMaxSize())
        } else if (viewModel.loadState.value == LoadState.Error) {
            LoadErrorView(Modifier.fillMaxSize())
        } else {
            TableView<Any>(tableRowHeader = viewModel.tableColumns, tableRows = viewModel.tableRows)
        }
    }
}

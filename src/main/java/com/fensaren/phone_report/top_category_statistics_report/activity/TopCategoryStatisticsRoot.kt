/*
 * Draws the category ranking screen: app bar, period tabs, a row holding the order-type tabs and a
 * delivery-channel link, then a loading view, an error view or the table. Every control reports to
 * TopCategoryStatisticsReportViewModel, whose state decides what is drawn. The outer Box stacks
 * RightFilterDrawer over the page column, and the drawer is given the view model's
 * filterGroupRequester.
 */
package com.fensaren.phone_report.top_category_statistics_report.activity

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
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
import com.fensaren.phone_common.order.view.RightFilterDrawer
import com.fensaren.phone_report.R
import com.fensaren.phone_report.main_report.ui.view.PeriodTabs
import com.fensaren.phone_report.main_report.ui.view.ReportTabs
import com.fensaren.phone_report.store_order_report.ui.view.TableView
import com.fensaren.phone_report.top_category_statistics_report.view_model.TopCategoryStatisticsReportViewModel
import modifiers.appClickable
import theme.LabelTextStyle
import theme.PageBackgroundColor
import theme.PrimaryColor
import widget.CommonAppBar
import widget.LoadErrorView
import widget.LoadingView

/** Categories ranked by sales for the period, order type and delivery channel; a category opens its products. */
@Composable
fun TopCategoryStatisticsRoot() {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so
    // recompositions keep the same filters and rows.
    val viewModel: TopCategoryStatisticsReportViewModel = viewModel()
    val context = LocalContext.current
    // The drawer is added after the Column, so in this Box it is drawn on top of the page.
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().background(PageBackgroundColor)) {
            // The back action casts the context to Activity, so this composable must be hosted in
            // an Activity.
            CommonAppBar(stringResource(R.string.report_category_report), onBack = { (context as Activity).finish() })
            PeriodTabs(viewModel.filterTimeState, viewModel::setTimeFilter)
            // The tabs take all width left by weight(1f), and the channel link keeps only the
            // width of its own text.
            Row(Modifier.background(Color.White), verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.weight(1f)) {
                    // Here the key of the "all" tab is an empty string, so setOrderType receives
                    // "" when every order type is chosen.
                    ReportTabs(
                        listOf("" to stringResource(R.string.common_all), "in" to stringResource(R.string.report_dine_in),
                            "out" to stringResource(R.string.report_take_away)),
                        viewModel.orderType.value,
                        viewModel::setOrderType,
                    )
                }
                // A count of 3 shows the label followed by " (3)"; a count of 0 or less shows the
                // bare label.
                val count = viewModel.filterCount.value
                // appClickable comes before padding, so the padded 16dp area around the text also
                // takes the tap.
                Text(
                    stringResource(R.string.report_delivery_channels) + if (count > 0) " ($count)" else "",
                    style = LabelTextStyle.copy(color = PrimaryColor),
                    modifier = Modifier.appClickable { viewModel.showDeliveryChannelFilter() }.padding(16.dp),
                )
            }
            // Only Loading and Error replace the table; any other state draws the header cells and
            // rows the view model holds.
            if (viewModel.loadState.value == LoadState.Loading) {
                LoadingView(Modifier.fillMaxSize())
            } else if (viewModel.loadState.value == LoadState.Error) {
                LoadErrorView(Modifier.fillMaxSize())
            } else {
                TableView<Any>(tableRowHeader = viewModel.headerCells, tableRows = viewModel.reportRows)
            }
        }
        RightFilterDrawer(viewModel.filterGroupRequester)
    }
}

/*
 * Two report screens built on one shared page, each reading its own view model's load state, table
 * header and rows. The top products screen puts tabs above the table that switch the view model
 * between grouping by product and by extra. The product detail screen puts the product's total
 * quantity and sales amount above the table. In both, the loading or error view takes the table's
 * place.
 */
package screen

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_report.R
import com.fensaren.phone_report.main_report.ui.view.ReportLine
import com.fensaren.phone_report.main_report.ui.view.ReportSection
import com.fensaren.phone_report.main_report.ui.view.ReportTabs
import com.fensaren.phone_report.store_order_report.model.TableCell
import com.fensaren.phone_report.store_order_report.ui.view.TableView
import com.fensaren.phone_report.top_product_statistics_report.view_model.ProductDetailStatisticsReportViewModel
import com.fensaren.phone_report.top_product_statistics_report.view_model.TopProductStatisticsReportViewModel
import com.fensaren.project_common.utils.PriceFormatter
import theme.AppTheme
import theme.PageBackgroundColor
import widget.CommonAppBar
import widget.LoadErrorView
import widget.LoadingView

/** A report page: its bar, what sits above the table, then the table once loaded (or the load error). */
@Composable
private fun StatisticsPage(
    title: String, loadState: LoadState, header: List<TableCell>, rows: List<List<TableCell>>, top: @Composable () -> Unit,
) = AppTheme {
    val context = LocalContext.current
    Column(Modifier.fillMaxSize().background(PageBackgroundColor)) {
        // The back arrow finishes the host, so the context must be an Activity.
        CommonAppBar(title, onBack = { (context as Activity).finish() })
        top()
        // Any state other than Loading or Error shows the table with whatever rows the view model
        // holds, even none.
        if (loadState == LoadState.Loading) LoadingView(Modifier.fillMaxSize())
        else if (loadState == LoadState.Error) LoadErrorView(Modifier.fillMaxSize())
        else TableView<Any>(tableRowHeader = header, tableRows = rows)
    }
}

/** The products of a category ranked by sales, or the extras when grouped by extra. */
@Composable
fun TopProductStatisticsReportScreen(categoryName: String) {
    val viewModel: TopProductStatisticsReportViewModel = viewModel()
    StatisticsPage(categoryName, viewModel.loadState.value, viewModel.headerCells, viewModel.rows) {
        // Each tab pairs the key passed to switchGroupType with its shown label; groupType holds
        // the key currently chosen.
        ReportTabs(
            listOf("spu" to stringResource(R.string.report_product), "extra" to stringResource(R.string.report_extra_needing)),
            viewModel.groupType.value,
            viewModel::switchGroupType,
        )
    }
}

/** One product's totals and its sales by specification. */
@Composable
fun ProductDetailStatisticsReportScreen() {
    val viewModel: ProductDetailStatisticsReportViewModel = viewModel()
    // The product name is both the page title and the heading of the totals section.
    StatisticsPage(viewModel.productName, viewModel.loadState.value, viewModel.headerCells, viewModel.rows) {
        ReportSection(viewModel.productName) {
            ReportLine(stringResource(R.string.report_quantity), viewModel.totalSalesQuantity.value.toString())
            ReportLine(stringResource(R.string.report_total_sales), PriceFormatter.format(viewModel.totalSalesAmount.value))
        }
    }
}

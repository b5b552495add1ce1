/*
 * Lays out the body of the main report page below its filter bar and sends its actions to other
 * screens. The value of viewModel.tabName picks the layout. Attendance gets a fixed header, its
 * filter menu and a paged table. online_orders and every other tab get one scrolling column of
 * sections gated by load state, an optional per-shop table and a menu of report pages. All filter
 * sheets share one bottom sheet: a caller writes a key into currentFilterSheet and then shows
 * filterSheetState. The open* helpers at the end build Routes from the period, shop and supplier
 * held in the filter bar state.
 */
package com.fensaren.phone_report.main_report.ui.page

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.paging.compose.collectAsLazyPagingItems
import bottomsheet.showSheet
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.TimeUtils
import com.fensaren.data.report.model.AttendanceListItemModel
import com.fensaren.data.user.model.User
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_report.R
import com.fensaren.phone_report.main_report.model.CompletedOrdersInfoItemModel
import com.fensaren.phone_report.main_report.model.ReportFilterTimeStateModel
import com.fensaren.phone_report.main_report.model.ReportPageFilterBarStateModel
import com.fensaren.phone_report.main_report.ui.view.ReportLine
import com.fensaren.phone_report.main_report.ui.view.ReportSection
import com.fensaren.phone_report.main_report.ui.view.ReportTabs
import com.fensaren.phone_report.main_report.view_model.NewReportViewModel
import com.fensaren.phone_report.store_order_report.model.TableCell
import com.fensaren.phone_report.store_order_report.ui.view.TableView
import com.fensaren.phone_report.store_order_report.ui.view.WrapContentTableView
import com.fensaren.project_common.utils.PriceFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import modifiers.appClickable
import navigation.Routes
import reportmenu.AttendanceMenu
import reportmenu.InStoreOrdersMenu
import reportmenu.OnlineOrdersMenu
import theme.LabelTextStyle
import theme.PrimaryColor
import widget.EmptyView
import widget.LoadingView
import widget.SectionDivider

/**
 * The selected tab's reports under the filter bar: sales summaries, open orders, the per-shop
 * table, the sub-reports and report pages, or the attendance list; with print, email and settings.
 * A report page picked while all shops are shown asks for one shop first (its name waits in
 * [selectedPageName]).
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ReportContentView(
    viewModel: NewReportViewModel,
    selectedPageName: Array<String>,
    currentFilterSheet: MutableState<String>,
    coroutineScope: CoroutineScope,
    context: Context,
    filterBar: ReportPageFilterBarStateModel,
    filterSheetState: ModalBottomSheetState,
) {
    // user starts as null and is set once getUser returns inside the produceState coroutine. Until
    // then openEmail sees null and falls back through orEmpty.
    val user by produceState<User?>(null) { value = viewModel.getUser() }
    // A report page needs a single shop. With several shops and all of them selected, the page
    // name is stored in selectedPageName[0] and the shop picker sheet opens. Otherwise the page
    // opens at once with the first selected shop id, or an empty string when none is selected.
    val openPage: (String) -> Unit = { page ->
        if (viewModel.hasMultipleShops() && filterBar.isSelectedAll()) {
            selectedPageName[0] = page
            // The key is written before the show is launched, so the sheet reads the shop picker
            // key when it appears.
            currentFilterSheet.value = "select_shop"
            coroutineScope.launch { filterSheetState.showSheet() }
        } else {
            viewModel.openReportPage(context, filterBar.selectedShopIdList.firstOrNull().orEmpty(), page)
        }
    }
    // Opens the shared filter sheet on the given key; the three attendance menu entries each pass
    // their own key.
    val showSheet: (String) -> Unit = { key ->
        currentFilterSheet.value = key
        coroutineScope.launch { filterSheetState.showSheet() }
    }
    val tab = viewModel.tabName.value
    // Attendance returns early from its own non-scrolling column, so none of the order sections
    // below are composed for it.
    if (tab == "attendance") {
        Column(Modifier.fillMaxSize()) {
            ReportHeader(viewModel, tab) {
                // The attendance email action appears only while attendanceHandle is true; this
                // tab never offers print.
                if (viewModel.attendanceHandle.value) Action(stringResource(R.string.report_email_action)) { openAttendanceEmail(viewModel, context) }
            }
            AttendanceMenu.Content({ showSheet("attendance_shop_list") }, { showSheet("attendance_role_list") }, { showSheet("attendance_account_list") })
            AttendanceList(viewModel)
        }
        return
    }
    // Both order layouts scroll as one column. Any tab key other than attendance and online_orders
    // takes the in-store branch.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        ReportHeader(viewModel, tab) {
            // Print appears only when printerEnabled is true. Email always appears here, and
            // ReportHeader always adds settings.
            if (viewModel.printerEnabled) Action(stringResource(R.string.report_print)) { openPrint(viewModel, context) }
            Action(stringResource(R.string.report_email_action)) { openEmail(viewModel, user, context) }
        }
        if (tab == "online_orders") {
            // Online orders pass null for net sales and for split paid, so the online sections
            // leave out those two lines.
            SalesSection(viewModel.onlineCompletedLoadState.value, viewModel.onlineSummaryItems, null)
            UnpaidSection(viewModel.onlineOngoingLoadState.value, viewModel.onlineUnpaidAmount, viewModel.onlineUnpaidOrderQuantity, null)
            // The per-shop table appears only while all shops are selected.
            if (viewModel.onlineSelectedAll.value) WrapContentTableView(tableRowHeader = viewModel.onlineTableColumns, tableRowList = viewModel.onlineTableRows)
            SectionDivider.Content()
            OnlineOrdersMenu.Content(onPageNameSelect = openPage)
        } else {
            // Net sales comes from the completed summary. If the summary or its sales_details is
            // null, the net sales line is left out.
            SalesSection(
                viewModel.inStoreSalesLoadState.value, viewModel.inStoreSummaryItems,
                viewModel.inStoreCompletedSummary?.sales_details?.net_sales_amount,
            )
            UnpaidSection(
                viewModel.inStoreUnpaidLoadState.value, viewModel.inStoreUnpaidAmount, viewModel.inStoreUnpaidOrderQuantity,
                viewModel.inStoreSplitPaidAmount,
            )
            ReportSection(stringResource(R.string.report_in_store_orders)) {
                // A missing order detail shows the order count as a dash.
                ReportLine(stringResource(R.string.report_orders), viewModel.inStoreOrderDetail?.order_quantity?.toString() ?: "-")
                ReportLine(stringResource(R.string.report_amount), PriceFormatter.format(viewModel.inStoreOrderDetail?.order_amount))
                // Sub-reports need exactly one selected shop. This check keeps the list non-empty
                // when openSubReport calls first() on it.
                if (filterBar.selectedShopIdList.size == 1) {
                    SubReport(stringResource(R.string.report_order_report)) { openSubReport(Routes.SHOP_ORDER_REPORT, filterBar, context) }
                    SubReport(stringResource(R.string.report_category_report)) { openSubReport(Routes.TOP_CATEGORY_REPORT, filterBar, context) }
                }
            }
            if (viewModel.inStoreSelectedAll.value) WrapContentTableView(tableRowHeader = viewModel.inStoreTableColumns, tableRowList = viewModel.inStoreTableRows)
            SectionDivider.Content()
            InStoreOrdersMenu.Content(onPageNameSelect = openPage)
        }
    }
}

@Composable
private fun ReportHeader(viewModel: NewReportViewModel, tab: String, actions: @Composable () -> Unit) {
    // The tab row takes the remaining width by weight, which pushes the caller's actions and then
    // settings to the right end.
    Row(Modifier.fillMaxWidth().background(Color.White)) {
        Row(Modifier.weight(1f)) {
            ReportTabs(viewModel.reportTabs.values.map { it.key to it.name }, tab, viewModel::selectTab)
        }
        actions()
        // Settings is always added after the caller's actions, on every tab.
        Action(stringResource(R.string.report_setting)) { Routes.open(Routes.build(Routes.REPORT_SETTING)) }
    }
}

@Composable
private fun Action(name: String, onClick: () -> Unit) =
    Text(name, style = LabelTextStyle.copy(color = PrimaryColor), modifier = Modifier.appClickable(onClick).padding(12.dp))

@Composable
private fun SubReport(name: String, onClick: () -> Unit) =
    Text("$name ›", style = LabelTextStyle.copy(color = PrimaryColor), modifier = Modifier.fillMaxWidth().appClickable(onClick).padding(vertical = 8.dp))

/**
 * Maps a load state to what a section shows: its content when Completed, a spinner while Loading,
 * and the empty view for any other state.
 */
@Composable
private fun SectionState(state: LoadState, content: @Composable () -> Unit) = when (state) {
    LoadState.Completed -> content()
    LoadState.Loading -> LoadingView(Modifier.fillMaxWidth().padding(8.dp))
    else -> EmptyView(Modifier.fillMaxWidth())
}

/** Completed orders: net sales when known, then each sales line with its sign. */
@Composable
private fun SalesSection(state: LoadState, lines: List<CompletedOrdersInfoItemModel>, netSales: Long?) =
    ReportSection(stringResource(R.string.report_completed_orders)) {
        SectionState(state) {
            Column {
                netSales?.let { ReportLine(stringResource(R.string.report_net_sales), PriceFormatter.format(it)) }
                // Each line's sign string is put directly in front of the formatted amount, with
                // no space between them.
                lines.forEach { ReportLine(it.name, it.sign + PriceFormatter.format(it.amount)) }
            }
        }
    }

@Composable
private fun UnpaidSection(state: LoadState, amount: Long, quantity: Int, splitPaid: Long?) =
    ReportSection(stringResource(R.string.report_unpaid_orders)) {
        SectionState(state) {
            Column {
                ReportLine(stringResource(R.string.report_unpaid_amount), PriceFormatter.format(amount))
                ReportLine(stringResource(R.string.report_orders), quantity.toString())
                // Only the in-store caller passes a non-null split-paid amount, so only that
                // layout shows this line.
                splitPaid?.let { ReportLine(stringResource(R.string.report_split_paid), PriceFormatter.format(it)) }
            }
        }
    }

/** The attendance rows, paged; a changed filter refreshes them. */
@Composable
private fun AttendanceList(viewModel: NewReportViewModel) {
    // While there is no paging flow, nothing is drawn.
    val flow = viewModel.attendancePagingData ?: return
    val items = flow.collectAsLazyPagingItems()
    // The effect is keyed on items, so the collector restarts whenever a new paging items object
    // comes back. It refreshes the list on refresh_attendance_report_list and ignores every other
    // event.
    LaunchedEffect(items) {
        viewModel.eventFlow.collect { if (it.event == "refresh_attendance_report_list") items.refresh() }
    }
    val columns = viewModel.attendanceTableColumns
    // Builds six cells per row, each taking its width from the column at the same index, so
    // attendanceTableColumns needs at least six entries or indexing throws. A clock-out of zero or
    // less counts as none. Hours are clock-out minus clock-in over 3,600,000 ms to one decimal:
    // 09:00 to 17:30 gives 30,600,000 / 3,600,000 = 8.5. With no clock-out the hours cell is "-"
    // and the fourth cell is "1", otherwise "0". A clock-out with a null clock-in gives 0.0.
    TableView(tableRowHeader = columns, pagingItems = items, toRow = { item: AttendanceListItemModel ->
        val end = item.clock_out_at?.takeIf { it > 0 }
        listOf(
            item.staff_name.orEmpty(),
            TimeUtils.millis2String(item.clock_in_at ?: 0, "MM-dd HH:mm") + " ~ " + (end?.let { TimeUtils.millis2String(it, "HH:mm") } ?: ""),
            end?.let { "%.1f".format((it - (item.clock_in_at ?: it)) / 3_600_000.0) } ?: "-",
            if (end == null) "1" else "0",
            "",
            item.role_name.orEmpty(),
        ).mapIndexed { index, text -> TableCell(columns[index].width, text) }
    })
}

/**
 * Starts a route to path carrying the period's start and end millis; the other helpers add their
 * own extras on top of it.
 */
private fun periodExtras(path: String, state: ReportFilterTimeStateModel) = Routes.build(path)
    .withLong("start_time", state.startTimeMillis).withLong("end_time", state.endTimeMillis)

/**
 * Opens a one-shop sub-report. It carries the first shop id, the filter bar as JSON serialized
 * with ReportFilterTimeStateModel as its declared type, and the enum name of the period type.
 */
private fun openSubReport(path: String, filterBar: ReportPageFilterBarStateModel, context: Context) = Routes.open(
    Routes.build(path).withString("shop_id", filterBar.selectedShopIdList.first())
        .withString("filter_time_json", GsonUtils.toJson(filterBar, ReportFilterTimeStateModel::class.java))
        .withString("selected_time_type", filterBar.selectedTimeType.value.name),
    context,
)

private fun openPrint(viewModel: NewReportViewModel, context: Context) {
    // With no original shop selected, both the shop id and the shop name go out as empty strings.
    val shop = viewModel.pageFilterBarState.selectedOriginalShop
    Routes.open(
        periodExtras(Routes.NEW_REPORT_PRINT, viewModel.pageFilterBarState)
            .withString("shop_id", shop?.shop_id.orEmpty()).withString("shop_name", shop?.name.orEmpty()),
        context,
    )
}

/** All shops of several go out as the supplier's report, one shop as that shop's. */
private fun openEmail(viewModel: NewReportViewModel, user: User?, context: Context) {
    val bar = viewModel.pageFilterBarState
    // A supplier id is sent only when there are several shops and all are selected; otherwise, or
    // while user is still null, the supplier is empty. The shop id is always the first selected
    // one.
    val supplier = if (viewModel.hasMultipleShops() && bar.isSelectedAll()) user?.supplierId.orEmpty() else ""
    Routes.open(
        periodExtras(Routes.REPORT_SEND_EMAIL, bar).withString("shop_id", bar.selectedShopIdList.first()).withString("supplier_id", supplier),
        context,
    )
}

private fun openAttendanceEmail(viewModel: NewReportViewModel, context: Context) {
    // Reads the attendance filter bar, not the page one. Each id list is copied into an ArrayList
    // so it can travel as a Serializable extra.
    val bar = viewModel.attendanceFilterBarState
    Routes.open(
        periodExtras(Routes.REPORT_SEND_EMAIL, bar).withSerializable("shop_ids", ArrayList(bar.selectedShopIdList))
            .withSerializable("role_ids", ArrayList(bar.selectedRoleIdList)).withSerializable("staff_ids", ArrayList(bar.selectedAccountIdList)),
        context,
    )
}

/*
 * Backs a report screen with three tabs: in-store orders, online orders and attendance. The screen
 * starts with initPage, which marks the page as loading and builds the tabs. It then calls
 * refreshPage, which reads shop settings and the user, and fills both filter bars in
 * getShopByRole. If that succeeds, refreshAllReports starts four order loads and an attendance
 * refresh. Every order load reads the shop ids and time range of pageFilterBarState when it runs.
 * Attendance works from its own filter bar, whose values are copied into a parameter map that the
 * paging flow keeps for its whole life. Results go into Compose state and lists for the page, and
 * into plain fields that Compose does not observe.
 */
package com.fensaren.phone_report.main_report.view_model

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.fensaren.data.report.model.AttendanceListItemModel
import com.fensaren.data.report.model.InStoreCompletedOrderSummary
import com.fensaren.data.report.model.InStoreOrderDetailModel
import com.fensaren.data.report.model.OnlineCompletedOrderSummary
import com.fensaren.data.report.repository.ReportRepository
import com.fensaren.data.shop.model.SupplierShopsItemModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.model.User
import com.fensaren.data.user.model.isRoleSupplier
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_report.R
import com.fensaren.phone_report.main_report.model.AttendanceReportPageFilterBarStateModel
import com.fensaren.phone_report.main_report.model.CompletedOrdersInfoItemModel
import com.fensaren.phone_report.main_report.model.ReportFilterTimeType
import com.fensaren.phone_report.main_report.model.ReportPageFilterBarStateModel
import com.fensaren.phone_report.main_report.model.ReportTabModel
import com.fensaren.phone_report.store_order_report.model.TableCell
import config.RemoteConfig
import ext.orFalse
import com.fensaren.project_common.utils.PriceFormatter
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.math.abs
import params.attendanceListParams
import router.WebRouter
import tracking.ReportTracker
import com.fensaren.phone_report.main_report.model.FilterBarItemModel
import com.fensaren.phone_report.main_report.ui.page.CustomRangeClick
import com.fensaren.phone_report.main_report.ui.page.DatePickerAction
import dagger.hilt.android.lifecycle.HiltViewModel
import datepicker.CycleDatePicker
import datepicker.showDatePicker
import javax.inject.Inject

/**
 * Hilt creates this ViewModel and supplies the user, shop and report repositories; all loads run
 * in viewModelScope, so they stop when the ViewModel is cleared.
 */
@HiltViewModel
class NewReportViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository,
    internal val reportRepository: ReportRepository,
) : ViewModel() {

    // Exposed state for page consumption
    val eventFlow = MutableSharedFlow<EventModel<String>>()
    /**
     * Maps each tab key to its tab. It is a plain map that Compose does not observe, and initTab
     * fills it inside a coroutine. The in-store entry is always present; the online and attendance
     * entries exist only when the user has the matching permission.
     */
    val reportTabs: MutableMap<String, ReportTabModel> = mutableMapOf()
    /**
     * Holds the key of the selected tab and starts on the in-store tab; tabNameState and
     * getReportType return this same state object.
     */
    val tabName = mutableStateOf("in_store_orders")
    /**
     * Becomes Loading in initPage, then Completed or Error once getShopByRole has finished.
     */
    val pageLoadState = mutableStateOf(LoadState.NoLoading)
    /**
     * Set to true by refreshPage and back to false on every exit from getShopByRole.
     */
    val pageLoading = mutableStateOf(false)
    /**
     * Drives both order tabs; each order request reads its start and end times and selected shop
     * ids at the moment it runs.
     */
    val pageFilterBarState = ReportPageFilterBarStateModel()
    /**
     * Assigned once in init. The row builders reuse these widths by index, so the column order
     * here must match the cell order built in loadInStoreCompletedData.
     */
    val inStoreTableColumns: List<TableCell>
    /**
     * Holds one list of cells per shop and is filled only while inStoreSelectedAll is true.
     */
    val inStoreTableRows = mutableStateListOf<List<TableCell>>()
    /**
     * Recomputed in refreshAllReports; decides whether per-shop rows are built and whether
     * inStoreStoreLoadState is changed at all.
     */
    val inStoreSelectedAll = mutableStateOf(false)
    /**
     * State of the in-store unpaid card, set by loadInStoreOngoingData.
     */
    val inStoreUnpaidLoadState = mutableStateOf(LoadState.NoLoading)
    /**
     * State of the in-store sales summary, set by loadInStoreCompletedData.
     */
    val inStoreSalesLoadState = mutableStateOf(LoadState.NoLoading)
    /**
     * State of the in-store per-shop table; it is only changed while all shops are selected.
     */
    val inStoreStoreLoadState = mutableStateOf(LoadState.NoLoading)
    /**
     * Breakdown lines of the in-store completed summary, shown in the order they were added.
     */
    val inStoreSummaryItems = mutableStateListOf<CompletedOrdersInfoItemModel>()
    /**
     * Backed by mutableStateOf, so a write recomposes every reader; starts at 220 dp.
     */
    var filterBarWidth by mutableStateOf(220.dp)
    /**
     * Read from remote config in every refreshAllReports; false when the key is missing or its
     * value is not a Boolean.
     */
    val salesSummaryEntrance = mutableStateOf(false)
    /**
     * Widths are derived from the screen width in init.
     */
    val onlineTableColumns: List<TableCell>
    /**
     * Holds one row per shop for the online table, filled only while onlineSelectedAll is true.
     */
    val onlineTableRows = mutableStateListOf<List<TableCell>>()
    val onlineSelectedAll = mutableStateOf(false)
    /**
     * Online unpaid card state, set by loadOnlineOngoingData.
     */
    val onlineOngoingLoadState = mutableStateOf(LoadState.NoLoading)
    /**
     * State of the online completed summary, set by loadOnlineCompletedData.
     */
    val onlineCompletedLoadState = mutableStateOf(LoadState.NoLoading)
    /**
     * State of the online per-shop table; it is only changed while all shops are selected.
     */
    val onlineStoreLoadState = mutableStateOf(LoadState.NoLoading)
    /**
     * Breakdown lines of the online completed summary; unlike the in-store list, most lines appear
     * only when their amount is positive.
     */
    val onlineSummaryItems = mutableStateListOf<CompletedOrdersInfoItemModel>()
    /**
     * Is Loading only while the paging flow is first being created, and Completed after that.
     */
    val attendanceLoadState = mutableStateOf(LoadState.NoLoading)
    /**
     * Null until the first refreshAttendanceReportList. After that, the same cached flow is kept
     * and only the parameter map behind it changes.
     */
    var attendancePagingData: Flow<PagingData<AttendanceListItemModel>>? = null
    /**
     * Fixed widths for the six attendance columns, set in init.
     */
    val attendanceTableColumns: List<TableCell>

    // Shared with the paging source; refreshed in place when the attendance filter changes
    private val attendanceParams by lazy {
        // The map is built on first access. That happens when the paging flow is first created, so
        // the attendance filter at that moment supplies the first values.
        buildAttendanceParams()
    }
    /**
     * Filter for the attendance tab, with its own shops, roles, accounts and time range; the order
     * loads never read it.
     */
    val attendanceFilterBarState = AttendanceReportPageFilterBarStateModel()
    /**
     * True when the user's permissions contain "attendance_handle"; it is recomputed on each
     * refreshPage.
     */
    val attendanceHandle = mutableStateOf(false)
    /**
     * True only when the first selected attendance shop has a non-blank start and end time. It is
     * left unchanged when the request fails or no shop is selected.
     */
    val attendanceTimeValid = mutableStateOf(false)
    /**
     * Read from the payment setting of the user's own shop. When it is true, per-dish tax lines
     * are left out of both completed summaries.
     */
    val taxDishesInclusive = mutableStateOf(false)
    /**
     * Plain fields that Compose does not observe. They are written by loadOnlineOngoingData only
     * when its request succeeds.
     */
    var onlineUnpaidAmount: Long = 0
    var onlineUnpaidOrderQuantity: Int = 0
    /**
     * Last successful online summary; a failed load leaves the previous one in place.
     */
    var onlineCompletedSummary: OnlineCompletedOrderSummary? = null
    /**
     * False when the module setting has no feature setting or no printer flag; unchanged when the
     * cached setting is null.
     */
    var printerEnabled: Boolean = false
    /**
     * Written by loadInStoreOngoingData only when its request succeeds.
     */
    var inStoreUnpaidAmount: Long = 0
    var inStoreUnpaidOrderQuantity: Int = 0
    var inStoreSplitPaidAmount: Long = 0
    /**
     * Last successful in-store summary; a failed load keeps the previous one.
     */
    var inStoreCompletedSummary: InStoreCompletedOrderSummary? = null
    /**
     * Written when the order-detail request succeeds or through updateInStoreOrderDetail.
     */
    var inStoreOrderDetail: InStoreOrderDetailModel? = null
    /**
     * Handle to the running in-store completed load, so the next load can cancel it before stale
     * results reach the freshly cleared lists.
     */
    private var inStoreCompletedJob: Job? = null
    /**
     * Handle to the running online completed load, used in the same way as inStoreCompletedJob.
     */
    private var onlineCompletedJob: Job? = null

    /**
     * Header labels are resolved from string resources once here and stored as text.
     */
    init {
        // Six fixed widths that add up to 719. Cell i of every in-store row reuses width i.
        inStoreTableColumns = listOf(
            TableCell(144, StringUtils.getString(R.string.report_shop)),
            TableCell(120, StringUtils.getString(R.string.report_net_sales)),
            TableCell(120, StringUtils.getString(R.string.report_paid_amount)),
            TableCell(90, StringUtils.getString(R.string.report_paid_orders)),
            TableCell(120, StringUtils.getString(R.string.report_refunded_amount)),
            TableCell(125, StringUtils.getString(R.string.report_special_case_type_refund)),
        )
        // Online columns scale with the screen. The width is converted from pixels to dp, then
        // shop and amount each take 35% and orders 30%, each cut down to an Int. On a 393 dp
        // screen this gives 137, 117 and 137, which adds up to 391, so the truncation leaves 2 dp
        // unused.
        onlineTableColumns = ArrayList<TableCell>().apply {
            val totalWidth = SizeUtils.px2dp(ScreenUtils.getScreenWidth().toFloat())
            val shopWidth = (totalWidth * 0.35).toInt()
            val orderWidth = (totalWidth * 0.3).toInt()
            add(TableCell(shopWidth, StringUtils.getString(R.string.report_shop)))
            add(TableCell(orderWidth, StringUtils.getString(R.string.report_orders)))
            // The amount column reuses shopWidth, so it always matches the shop column.
            add(TableCell(shopWidth, StringUtils.getString(R.string.report_amount)))
        }
        // Six fixed widths that add up to 760, reused by index for the attendance rows.
        attendanceTableColumns = listOf(
            TableCell(120, StringUtils.getString(R.string.attendance_staff)),
            TableCell(120, StringUtils.getString(R.string.attendance_times)),
            TableCell(140, StringUtils.getString(R.string.attendance_average_working_hours)),
            TableCell(120, StringUtils.getString(R.string.attendance_punch_abnormal)),
            TableCell(120, StringUtils.getString(R.string.report_shop)),
            TableCell(120, StringUtils.getString(R.string.attendance_role)),
        )
    }

    /**
     * Passes empty strings for the shop id and name when no original shop is selected; the times
     * are sent as they stand.
     */
    fun trackReportFilter() {
        ReportTracker.trackFilter(
            pageFilterBarState.selectedOriginalShop?.shop_id.orEmpty(),
            pageFilterBarState.selectedOriginalShop?.name.orEmpty(),
            pageFilterBarState.startTimeMillis,
            pageFilterBarState.endTimeMillis,
        )
    }

    /**
     * The lists are cleared before the launch, so the old rows vanish at once rather than when the
     * new data arrives; a request still running for an earlier filter is cancelled first.
     */
    fun loadInStoreCompletedData() {
        inStoreCompletedJob?.cancel()
        inStoreSummaryItems.clear()
        inStoreTableRows.clear()
        // Both requests run concurrently as child coroutines of this one job, so cancelling the
        // job stops both.
        inStoreCompletedJob = viewModelScope.launch {
            // A success stores the detail; a failure leaves the earlier detail in place and does
            // not change any load state.
            val orderDetailDeferred = async {
                reportRepository.getInStoreOrderDetail(
                    pageFilterBarState.startTimeMillis,
                    pageFilterBarState.endTimeMillis,
                    pageFilterBarState.selectedShopIdList,
                ).onSuccess { inStoreOrderDetail = it }
            }
            val salesSummaryDeferred = async {
                reportRepository.inStoreCompletedOrderSummary(
                    pageFilterBarState.startTimeMillis,
                    pageFilterBarState.endTimeMillis,
                    pageFilterBarState.selectedShopIdList,
                )
            }
            // Waiting for the detail first means that, once the summary's load states change,
            // inStoreOrderDetail already holds the new detail whenever that request succeeded.
            orderDetailDeferred.await()
            val result = salesSummaryDeferred.await()
            // A Result is either a success or a failure, so the else-if below is simply the
            // failure branch.
            if (result.isSuccess) {
                val summary = result.getOrThrow()
                inStoreSalesLoadState.value = LoadState.Completed
                inStoreCompletedSummary = summary
                // Lines are added in display order. For example, take two special discounts, taxes
                // not inclusive with one tax of 0 and one of 50, a zero service fee, no additional
                // costs and a null coupon. That gives nine lines: product, extra, two discounts,
                // order discount, one tax, packing, temporary charge and round-down.
                inStoreSummaryItems.apply {
                    summary.sales_details.let { details ->
                        add(
                            CompletedOrdersInfoItemModel(
                                StringUtils.getString(R.string.report_product),
                                details.product_sales_total
                            )
                        )
                        add(
                            CompletedOrdersInfoItemModel(
                                StringUtils.getString(R.string.report_extra_needing),
                                details.extra_needing_sales_total
                            )
                        )
                        // A null list adds nothing. Each discount gets its own deduction line,
                        // labelled by formatting the resource with the discount's name.
                        details.special_discount_list?.forEach { item ->
                            add(
                                CompletedOrdersInfoItemModel(
                                    StringUtils.getString(R.string.pay_discount_name, item.name),
                                    item.amount,
                                    "-"
                                )
                            )
                        }
                        // Always added, even at zero, and marked "-" as a deduction.
                        add(
                            CompletedOrdersInfoItemModel(
                                StringUtils.getString(R.string.pay_order_discount),
                                details.discount_total,
                                "-"
                            )
                        )
                        // When dish prices already include tax, no tax lines are shown.
                        if (!taxDishesInclusive.value) {
                            // A null amount counts as 0 and is skipped; a null name is shown as an
                            // empty label.
                            details.dishes_taxes?.forEach { item ->
                                if ((item.amount ?: 0L) > 0L) {
                                    add(
                                        CompletedOrdersInfoItemModel(
                                            item.name ?: "",
                                            item.amount ?: 0L
                                        )
                                    )
                                }
                            }
                        }
                        // Added only when the total is strictly positive.
                        if (details.service_fee_total > 0) {
                            add(
                                CompletedOrdersInfoItemModel(
                                    StringUtils.getString(R.string.common_service_fee_no_tax),
                                    details.service_fee_total
                                )
                            )
                        }
                        // Every entry is added with no amount check, unlike the tax list above.
                        details.additional_costs_total_list?.forEach { item ->
                            add(CompletedOrdersInfoItemModel(item.name, item.amount))
                        }
                        // Packing fee and temporary charge are always listed, even at zero.
                        add(
                            CompletedOrdersInfoItemModel(
                                StringUtils.getString(R.string.common_packing_fee),
                                details.package_fee_total
                            )
                        )
                        add(
                            CompletedOrdersInfoItemModel(
                                StringUtils.getString(R.string.print_temporary_charge),
                                details.temporary_charge_total
                            )
                        )
                        // The nullable coupon total is converted with toLong. A null, zero or
                        // negative total leaves out the voucher line.
                        if ((details.coupon_total?.toLong() ?: 0L) > 0L) {
                            add(
                                CompletedOrdersInfoItemModel(
                                    StringUtils.getString(R.string.voucher),
                                    details.coupon_total?.toLong() ?: 0L,
                                    "-"
                                )
                            )
                        }
                        // A negative round-down total is labelled "+", and zero or positive is
                        // labelled "-"; the amount is passed as its size.
                        add(
                            CompletedOrdersInfoItemModel(
                                StringUtils.getString(R.string.common_round_down),
                                abs(details.round_down_total),
                                if (details.round_down_total < 0) "+" else "-"
                            )
                        )
                    }
                }
                // Per-shop rows are built only when multiple shops are visible and all are
                // selected; otherwise the store table state is left alone.
                if (inStoreSelectedAll.value) {
                    inStoreStoreLoadState.value = LoadState.Completed
                    // A null store_details leaves the rows empty while the state still reads
                    // Completed.
                    summary.store_details?.let { details ->
                        inStoreTableRows.addAll(
                            details.map {
                                // Cells follow the column order: name, net sales, paid amount,
                                // paid count, refunded amount and refunded count. Amounts go
                                // through PriceFormatter and counts through toString.
                                listOf(
                                    TableCell(
                                        inStoreTableColumns[0].width,
                                        it.shop_name,
                                    ),
                                    TableCell(
                                        inStoreTableColumns[1].width,
                                        PriceFormatter.format(it.net_sales_amount),
                                    ),
                                    TableCell(
                                        inStoreTableColumns[2].width,
                                        PriceFormatter.format(it.paid_amount),
                                    ),
                                    TableCell(
                                        inStoreTableColumns[3].width,
                                        it.paid_quantity.toString(),
                                    ),
                                    TableCell(
                                        inStoreTableColumns[4].width,
                                        PriceFormatter.format(it.refunded_amount),
                                    ),
                                    TableCell(
                                        inStoreTableColumns[5].width,
                                        it.refunded_quantity.toString(),
                                    ),
                                )
                            }
                        )
                    }
                }
            } else if (result.isFailure) {
                // The lists stay empty after a failure, because they were cleared before the
                // launch.
                inStoreSalesLoadState.value = LoadState.Empty
                if (inStoreSelectedAll.value) {
                    inStoreStoreLoadState.value = LoadState.Empty
                }
            }
        }
    }

    /**
     * This load is not kept in a Job, so a new call does not cancel an older one; whichever
     * finishes last writes the fields.
     */
    fun loadInStoreOngoingData() {
        viewModelScope.launch {
            val result = reportRepository.inStoreOngoingOrderSummary(
                pageFilterBarState.startTimeMillis,
                pageFilterBarState.endTimeMillis,
                pageFilterBarState.selectedShopIdList,
            )
            // On success, the card state is set to Completed before the three amounts are stored.
            if (result.isSuccess) {
                val summary = result.getOrThrow()
                inStoreUnpaidLoadState.value = LoadState.Completed
                inStoreUnpaidAmount = summary.unpaid_amount
                inStoreUnpaidOrderQuantity = summary.unpaid_order_quantity
                inStoreSplitPaidAmount = summary.split_paid_amount
            } else if (result.isFailure) {
                // A failure keeps the previous amounts and only marks the card Empty.
                inStoreUnpaidLoadState.value = LoadState.Empty
            }
        }
    }

    /**
     * Builds a web report address and opens it. The base path comes from the "new_report_path"
     * entry of the "report_config" map in remote config, and is empty when either is missing or
     * has the wrong type. For example, a base path P, page "x", shop "s1" and Week give
     * "Px?shop_id=s1&time_type=last_seven_days&start_time=…&end_time=…".
     */
    fun openReportPage(context: Context, shopId: String, pageName: String) {
        val newReportPath = (RemoteConfig.getConfigs()["report_config"] as? Map<*, *>)?.get("new_report_path") as? String ?: ""
        val startTimeMillisUrl = pageFilterBarState.startTimeMillis
        val endTimeMillisUrl = pageFilterBarState.endTimeMillis
        // As an expression, this when must cover every time type, so a new type will not compile
        // until it has a value here.
        val selectedTimeTypeUrl = when (pageFilterBarState.selectedTimeType.value) {
            ReportFilterTimeType.Today -> "today"
            ReportFilterTimeType.Yesterday -> "yesterday"
            ReportFilterTimeType.Week -> "last_seven_days"
            ReportFilterTimeType.Month -> "natural_month"
            ReportFilterTimeType.Custom -> "customize"
        }
        // Values are inserted into the query as they are, with no URL encoding.
        val uri = "$newReportPath$pageName?shop_id=$shopId" +
                "&time_type=$selectedTimeTypeUrl" +
                "&start_time=$startTimeMillisUrl" +
                "&end_time=$endTimeMillisUrl"
        WebRouter(context).open(uri, false)
    }

    /**
     * Follows the same cancel, clear and launch order as the in-store load, but with a single
     * request.
     */
    fun loadOnlineCompletedData() {
        onlineCompletedJob?.cancel()
        onlineSummaryItems.clear()
        onlineTableRows.clear()
        onlineCompletedJob = viewModelScope.launch {
            val result = reportRepository.onlineCompletedOrderSummary(
                pageFilterBarState.startTimeMillis,
                pageFilterBarState.endTimeMillis,
                pageFilterBarState.selectedShopIdList,
            )
            if (result.isSuccess) {
                val summary = result.getOrThrow()
                onlineCompletedLoadState.value = LoadState.Completed
                onlineCompletedSummary = summary
                onlineSummaryItems.apply {
                    // Only the product line is always added; every other line needs a positive
                    // amount, and no discount or round-down lines exist here.
                    summary.sales_details.let { details ->
                        add(
                            CompletedOrdersInfoItemModel(
                                StringUtils.getString(R.string.report_product),
                                details.product_sales_total
                            )
                        )
                        // Coupons appear as a deduction marked "-".
                        if (details.coupon_total > 0) {
                            add(
                                CompletedOrdersInfoItemModel(
                                    StringUtils.getString(R.string.print_coupon),
                                    details.coupon_total,
                                    "-"
                                )
                            )
                        }
                        // Same tax rule as the in-store summary: skipped when taxes are inclusive,
                        // and zero or null amounts are left out.
                        if (!taxDishesInclusive.value) {
                            details.dishes_taxes?.forEach { item ->
                                if ((item.amount ?: 0L) > 0L) {
                                    add(
                                        CompletedOrdersInfoItemModel(
                                            item.name ?: "",
                                            item.amount ?: 0L
                                        )
                                    )
                                }
                            }
                        }
                        if (details.service_fee > 0) {
                            add(
                                CompletedOrdersInfoItemModel(
                                    StringUtils.getString(R.string.common_service_fee_no_tax),
                                    details.service_fee
                                )
                            )
                        }
                        // A null list adds nothing; null amounts count as 0 and are skipped, and
                        // null names become empty labels.
                        details.extra_fee_list?.forEach { item ->
                            if ((item.amount ?: 0L) > 0L) {
                                add(
                                    CompletedOrdersInfoItemModel(
                                        item.name ?: "",
                                        item.amount ?: 0L
                                    )
                                )
                            }
                        }
                        if (details.package_fee > 0) {
                            add(
                                CompletedOrdersInfoItemModel(
                                    StringUtils.getString(R.string.common_packing_fee),
                                    details.package_fee
                                )
                            )
                        }
                        if (details.delivery_fee > 0) {
                            add(
                                CompletedOrdersInfoItemModel(
                                    StringUtils.getString(R.string.print_delivery_fee),
                                    details.delivery_fee
                                )
                            )
                        }
                    }
                }
                // Per-shop rows depend on onlineSelectedAll, which refreshAllReports sets.
                if (onlineSelectedAll.value) {
                    onlineStoreLoadState.value = LoadState.Completed
                    summary.store_details?.let { details ->
                        onlineTableRows.addAll(
                            details.map {
                                // Three cells matching onlineTableColumns: shop name, paid order
                                // count and formatted paid amount.
                                listOf(
                                    TableCell(
                                        onlineTableColumns[0].width,
                                        it.shop_name,
                                    ),
                                    TableCell(
                                        onlineTableColumns[1].width,
                                        it.paid_quantity.toString(),
                                    ),
                                    TableCell(
                                        onlineTableColumns[2].width,
                                        PriceFormatter.format(it.paid_amount),
                                    ),
                                )
                            }
                        )
                    }
                }
            } else if (result.isFailure) {
                // On failure the summary shows Empty and the lists stay cleared.
                onlineCompletedLoadState.value = LoadState.Empty
                if (onlineSelectedAll.value) {
                    onlineStoreLoadState.value = LoadState.Empty
                }
            }
        }
    }

    /**
     * Like loadInStoreOngoingData, this is not tracked in a Job, so overlapping calls are not
     * cancelled.
     */
    fun loadOnlineOngoingData() {
        viewModelScope.launch {
            val result = reportRepository.onlineOngoingOrderSummary(
                pageFilterBarState.startTimeMillis,
                pageFilterBarState.endTimeMillis,
                pageFilterBarState.selectedShopIdList,
            )
            if (result.isSuccess) {
                val summary = result.getOrThrow()
                onlineOngoingLoadState.value = LoadState.Completed
                onlineUnpaidAmount = summary.unpaid_amount
                onlineUnpaidOrderQuantity = summary.unpaid_order_quantity
            } else if (result.isFailure) {
                onlineOngoingLoadState.value = LoadState.Empty
            }
        }
    }

    /**
     * Fills both filter bars with the shops the user may see and returns whether reports should
     * load. Non-suppliers get only their own shop. Suppliers get their supplier's shops; if that
     * request fails the page becomes Error and false is returned. Every path sets pageLoading to
     * false.
     */
    private suspend fun getShopByRole(): Boolean {
        val shopSetting = shopRepository.getShopSettingCache()
        val user = getUser()
        val shopId = user?.shopId.orEmpty()
        val shopName = user?.shopName.orEmpty()
        // The "view_company_data" permission controls multi-shop viewing for both bars; the
        // attendance bar is also told whether the user is a supplier.
        pageFilterBarState.setViewMultiShopPermission(
            user?.permissions?.contains("view_company_data") == true
        )
        attendanceFilterBarState.setViewMultiShopPermission(
            user?.permissions?.contains("view_company_data") == true,
            user.isRoleSupplier().orFalse()
        )
        // For non-suppliers the shop list is null, and only a model of the user's own shop, with
        // cached services and settings, is passed.
        if (!user.isRoleSupplier()) {
            pageFilterBarState.setShopList(
                null,
                SupplierShopsItemModel(
                    shop_id = shopId,
                    name = shopName,
                    provide_services = shopSetting?.provide_services,
                    setting = shopSetting?.setting,
                )
            )
            attendanceFilterBarState.setShopList(
                null,
                SupplierShopsItemModel(
                    shop_id = shopId,
                    name = shopName,
                    provide_services = shopSetting?.provide_services,
                    setting = shopSetting?.setting,
                )
            )
            // The cycle time is loaded before the page is marked Completed.
            getShopReportSetting()
            pageLoadState.value = LoadState.Completed
            pageLoading.value = false
            return true
        }
        val supplierId = user?.supplierId.orEmpty()
        // An empty supplier id is still sent when the user or their supplier id is missing.
        val result = shopRepository.getSupplierShops(supplierId)
        val shopList: List<SupplierShopsItemModel>
        if (result.isSuccess) {
            shopList = result.getOrThrow()
        } else {
            pageLoadState.value = LoadState.Error
            pageLoading.value = false
            return false
        }
        // The index is saved before setShopList and applied again afterwards when it is not
        // negative, so a refresh restores the previous choice by its position in the new list.
        val selectedShopIndex = pageFilterBarState.selectedShopIndex.value
        pageFilterBarState.setShopList(
            shopList,
            SupplierShopsItemModel(
                shop_id = shopId,
                name = shopName,
                provide_services = shopSetting?.provide_services,
                setting = shopSetting?.setting,
            )
        )
        if (selectedShopIndex >= 0) {
            pageFilterBarState.selectShop(selectedShopIndex)
        }
        // The attendance bar keeps its own saved index, restored the same way.
        val attendanceSelectedShopIndex = attendanceFilterBarState.selectedShopIndex.value
        attendanceFilterBarState.setShopList(
            shopList,
            SupplierShopsItemModel(
                shop_id = shopId,
                name = shopName,
                provide_services = shopSetting?.provide_services,
                setting = shopSetting?.setting,
            )
        )
        if (attendanceSelectedShopIndex >= 0) {
            attendanceFilterBarState.selectShop(attendanceSelectedShopIndex)
        }
        getShopReportSetting()
        pageLoadState.value = LoadState.Completed
        pageLoading.value = false
        return true
    }

    /**
     * Loads the cycle time for the selected order shops; a failure keeps the previous cycle time.
     * The attendance bar's cycle time is set to null on every call.
     */
    private suspend fun getShopReportSetting() {
        val reportSetting = reportRepository.getShopReportSetting(
            pageFilterBarState.selectedShopIdList
        )
        if (reportSetting.isSuccess) {
            pageFilterBarState.setReportCycleTime(
                reportSetting.getOrThrow().cycle_time
            )
        }
        attendanceFilterBarState.setReportCycleTime(
            null
        )
    }

    /**
     * Null when the repository has no user info.
     */
    suspend fun getUser(): User? {
        return userRepository.getUserInfo()?.user
    }

    /**
     * Choosing the current index does nothing; a different one updates the filter and reloads the
     * list without fetching roles and accounts again.
     */
    fun selectAttendanceAccount(index: Int) {
        if (attendanceFilterBarState.selectedAccountIndex.value != index) {
            attendanceFilterBarState.selectAccount(index)
            refreshAttendanceReportList()
        }
    }

    /**
     * Marks the page as loading before anything starts. initTab and refreshPage each launch their
     * own coroutine, so tabs and reports fill in independently.
     */
    fun initPage() {
        pageLoadState.value = LoadState.Loading
        initTab()
        refreshPage()
    }

    /**
     * A role change reloads the list in the same way as an account change, with no fetch of filter
     * conditions.
     */
    fun selectAttendanceRole(index: Int) {
        if (attendanceFilterBarState.selectedRoleIndex.value != index) {
            attendanceFilterBarState.selectRole(index, true)
            refreshAttendanceReportList()
        }
    }

    /**
     * A shop change reloads with refreshFilterParams set to true, so the new shop's roles and
     * accounts are fetched as well.
     */
    fun selectAttendanceShop(index: Int) {
        if (attendanceFilterBarState.selectedShopIndex.value != index) {
            attendanceFilterBarState.selectShop(index, true)
            viewModelScope.launch {
                refreshAttendanceReportList(true)
            }
        }
    }

    /**
     * mutableStateMap is not used here; mutableMapOf keeps insertion order, so the tabs come out
     * as in-store, online, attendance.
     */
    fun initTab() {
        viewModelScope.launch {
            val user = userRepository.getUserInfo()?.user
            reportTabs.clear()
            reportTabs["in_store_orders"] = ReportTabModel(
                StringUtils.getString(R.string.report_in_store_orders),
                "in_store_orders",
            )
            // orFalse treats a missing user or permission list as no permission.
            if (user?.permissions?.contains("view_online_order").orFalse()) {
                reportTabs["online_orders"] = ReportTabModel(
                    StringUtils.getString(R.string.report_online_orders),
                    "online_orders",
                )
            }
            if (user?.permissions?.contains("view_attendance_report").orFalse()) {
                reportTabs["attendance"] = ReportTabModel(
                    StringUtils.getString(R.string.attendance),
                    "attendance"
                )
            }
        }
    }

    /**
     * The cycle time is reloaded first, and refreshAllReports starts only after it has returned
     * within the same coroutine.
     */
    fun selectFilterShop(index: Int) {
        pageFilterBarState.selectShop(index)
        viewModelScope.launch {
            getShopReportSetting()
            refreshAllReports()
        }
    }

    /**
     * Needs both the multi-shop permission and more than one shop in the original list.
     */
    fun hasMultipleShops(): Boolean = pageFilterBarState.hasViewMultiShopPermission
            && pageFilterBarState.originalShopList.size > 1

    /**
     * The first call creates the cached paging flow from attendanceParams. Later calls refill that
     * map and emit an event so the page can refresh its pager. Then, if a shop is selected, the
     * attendance time setting is read and, on request, roles and accounts are reloaded.
     */
    private fun refreshAttendanceReportList(
        refreshFilterParams: Boolean = false
    ) {
        viewModelScope.launch {
            if (attendancePagingData == null) {
                attendanceLoadState.value = LoadState.Loading
                attendancePagingData = reportRepository.getAttendanceReportFlow(
                    attendanceParams
                ).cachedIn(viewModelScope)
                attendanceLoadState.value = LoadState.Completed
            } else {
                // clear drops keys that the new build no longer produces, so a removed filter does
                // not linger in the shared map.
                attendanceParams.apply {
                    clear()
                    putAll(buildAttendanceParams())
                }
                // A shared flow created with default settings keeps no replay, so only collectors
                // active at this moment get the event.
                eventFlow.emit(EventModel("refresh_attendance_report_list"))
            }
            // With no shop selected, the time-setting check and the filter-condition fetch are
            // skipped.
            if (!attendanceFilterBarState.isSelectedShop()) {
                return@launch
            }
            // Only the first selected shop id is used.
            val shopSetting = shopRepository.getAttendanceSetting(attendanceFilterBarState.selectedShopIdList.first())
            if (shopSetting.isSuccess) {
                val timeSetting = shopSetting.getOrThrow().time_setting
                attendanceTimeValid.value =
                    !timeSetting?.start_time.isNullOrBlank() && !timeSetting?.end_time.isNullOrBlank()
            }
            if (refreshFilterParams) {
                getAttendanceFilterConditions()
            }
        }
    }

    /**
     * Roles and accounts are fetched one after the other; a failure in either leaves that list as
     * it was and does not stop the other fetch.
     */
    private suspend fun getAttendanceFilterConditions() {
        if (!attendanceFilterBarState.isSelectedShop()) {
            return
        }
        val shopId = attendanceFilterBarState.selectedShopIdList.first()
        val attendanceRoleList = shopRepository.getRoleList(shopId)
        if (attendanceRoleList.isSuccess) {
            attendanceFilterBarState.setRoleList(
                attendanceRoleList.getOrThrow()
            )
        }
        val attendanceAccountList = shopRepository.getAccountList(shopId)
        if (attendanceAccountList.isSuccess) {
            attendanceFilterBarState.setAccountList(
                attendanceAccountList.getOrThrow()
            )
        }
    }

    /**
     * pageLoading is set before the launch so the indicator appears at once. The steps then run in
     * order: module settings, user, payment setting, attendance permission and shops. Reports
     * refresh only when getShopByRole returns true.
     */
    fun refreshPage() {
        pageLoading.value = true
        viewModelScope.launch {
            val shopSettingInfo = shopRepository.getShopModuleSettingCache()
            if (shopSettingInfo != null) {
                printerEnabled = shopSettingInfo.feature_setting?.printer ?: false
            }
            val user = userRepository.getUserInfo()?.user

            // A failed payment-setting request leaves taxDishesInclusive as it was.
            shopRepository.getShopPaymentSetting(user?.shopId.orEmpty()).apply {
                if (isSuccess) {
                    taxDishesInclusive.value = getOrNull()?.tax_setting?.is_dishes_inclusive_tax.orFalse()
                }
            }
            // The user is fetched again here through getUser rather than reusing the value above.
            attendanceHandle.value = getUser()?.permissions?.contains("attendance_handle").orFalse()
            if (getShopByRole()) {
                refreshAllReports()
            }
        }
    }

    /**
     * Starts every report from the current filters. Each load state is set to Loading before its
     * load starts; store table states are set only when all shops are selected. The four order
     * loads run in parallel coroutines. Attendance refetches roles and accounts only while no role
     * list exists yet.
     */
    private fun refreshAllReports() {
        salesSummaryEntrance.value = RemoteConfig.getConfigs()["sales_summary_entrance"] as? Boolean ?: false
        val hasMultipleShops = hasMultipleShops()
        // Both flags come from the same two conditions, so they are always equal.
        inStoreSelectedAll.value = hasMultipleShops && pageFilterBarState.isSelectedAll()
        onlineSelectedAll.value = hasMultipleShops && pageFilterBarState.isSelectedAll()
        inStoreUnpaidLoadState.value = LoadState.Loading
        inStoreSalesLoadState.value = LoadState.Loading
        if (inStoreSelectedAll.value) {
            inStoreStoreLoadState.value = LoadState.Loading
        }
        loadInStoreOngoingData()
        loadInStoreCompletedData()
        onlineOngoingLoadState.value = LoadState.Loading
        onlineCompletedLoadState.value = LoadState.Loading
        if (onlineSelectedAll.value) {
            onlineStoreLoadState.value = LoadState.Loading
        }
        loadOnlineOngoingData()
        loadOnlineCompletedData()
        refreshAttendanceReportList(
            refreshFilterParams = attendanceFilterBarState.originalRoleList.isEmpty()
        )
    }

    /**
     * Returns a new map on every call, filled from the attendance filter's times, shops, roles and
     * accounts.
     */
    private fun buildAttendanceParams(): MutableMap<String, Any> {
        return reportRepository.attendanceListParams(
            attendanceFilterBarState.startTimeMillis,
            attendanceFilterBarState.endTimeMillis,
            attendanceFilterBarState.selectedShopIdList,
            attendanceFilterBarState.selectedRoleIdList,
            attendanceFilterBarState.selectedAccountIdList,
        )
    }

    /**
     * Changes only the attendance filter and reloads its list, without refetching roles and
     * accounts.
     */
    fun selectAttendanceTimeType(
        timeType: ReportFilterTimeType,
        customStartTimeMillis: Long? = null,
        customEndTimeMillis: Long? = null,
    ) {
        attendanceFilterBarState.selectTimeType(
            timeType,
            customStartTimeMillis,
            customEndTimeMillis,
        )
        refreshAttendanceReportList()
    }

    /**
     * Changes the order filter's time and then refreshes every report, attendance included.
     */
    fun selectFilterTimeType(
        timeType: ReportFilterTimeType,
        customStartTimeMillis: Long? = null,
        customEndTimeMillis: Long? = null,
    ) {
        pageFilterBarState.selectTimeType(
            timeType,
            customStartTimeMillis,
            customEndTimeMillis,
        )
        refreshAllReports()
    }

    fun selectTab(tabName: String) {
        this.tabName.value = tabName
    }

    /** The report filter, as the date pickers read it. */
    fun filterState() = pageFilterBarState

    val tabNameState get() = tabName

    /**
     * Alias of selectFilterShop, so the cycle time is reloaded as well.
     */
    fun selectFilterIndex(index: Int) = selectFilterShop(index)

    fun setFilterTime(timeType: ReportFilterTimeType, customStartTimeMillis: Long? = null, customEndTimeMillis: Long? = null) =
        selectFilterTimeType(timeType, customStartTimeMillis, customEndTimeMillis)

    fun getRefreshingState() = pageLoading

    /** The selected tab's key. */
    fun getReportType() = tabName

    fun getReportPageFilterBarStateModel() = pageFilterBarState

    fun getAttendanceReportPageFilterBarStateModel() = attendanceFilterBarState

    fun isShopFilterEnabled() = hasMultipleShops()

    /**
     * Runs the whole refresh, including user, settings and shop lists, not only the report loads.
     */
    fun refreshReportData() = refreshPage()

    /**
     * The next successful in-store completed load replaces this value again.
     */
    fun updateInStoreOrderDetail(detail: InStoreOrderDetailModel) {
        inStoreOrderDetail = detail
    }

    /**
     * Passes -1 as the index; what that selects is decided by the filter model's selectShop.
     */
    fun resetReportShopFilter() = selectFilterShop(-1)

    /**
     * indexOf gives -1 when the item is not in shopDataList, which ends up the same as a reset.
     */
    fun onReportShopSelected(item: FilterBarItemModel) = selectFilterShop(pageFilterBarState.shopDataList.indexOf(item))

    /**
     * Each of these preset time choices goes through selectFilterTimeType and refreshes every
     * report.
     */
    fun selectReportToday() = selectFilterTimeType(ReportFilterTimeType.Today)

    fun selectReportYesterday() = selectFilterTimeType(ReportFilterTimeType.Yesterday)

    fun selectReportWeek() = selectFilterTimeType(ReportFilterTimeType.Week)

    fun selectReportMonth() = selectFilterTimeType(ReportFilterTimeType.Month)

    /** Asks for the first and then the last day of a custom period of the reports. */
    fun showReportCustomTimePicker(context: Context) =
        showDatePicker(context, pageFilterBarState.datePickerMaxDate, DatePickerAction(context, this))

    /** Opens a report page for the shop picked while all shops were shown. */
    fun switchReportShop(context: Context, filterBar: ReportPageFilterBarStateModel, item: FilterBarItemModel, pageName: String) =
        openReportPage(context, item.value as String, pageName)

    /**
     * Because of the same-index check, this does nothing when the attendance shop index is already
     * -1.
     */
    fun resetAttendanceShopFilter() = selectAttendanceShop(-1)

    /**
     * An item not found in shopDataList gives -1, just like a reset.
     */
    fun onAttendanceShopSelected(item: FilterBarItemModel) =
        selectAttendanceShop(attendanceFilterBarState.shopDataList.indexOf(item))

    fun resetAttendanceRoleFilter() = selectAttendanceRole(-1)

    /**
     * The role is matched by comparing ids with the item's value, not by comparing items; no match
     * gives -1.
     */
    fun onAttendanceRoleSelected(item: FilterBarItemModel) =
        selectAttendanceRole(attendanceFilterBarState.originalRoleList.indexOfFirst { it.id == item.value })

    fun resetAttendanceAccountFilter() = selectAttendanceAccount(-1)

    /**
     * The index is looked up in the role-filtered account list, not in a full list of accounts.
     */
    fun onAttendanceAccountSelected(item: FilterBarItemModel) =
        selectAttendanceAccount(attendanceFilterBarState.accountListByRole.indexOf(item))

    /**
     * Each of these preset choices changes only the attendance filter and reloads its list.
     */
    fun selectAttendanceToday() = selectAttendanceTimeType(ReportFilterTimeType.Today)

    fun selectAttendanceYesterday() = selectAttendanceTimeType(ReportFilterTimeType.Yesterday)

    fun selectAttendanceWeek() = selectAttendanceTimeType(ReportFilterTimeType.Week)

    fun selectAttendanceMonth() = selectAttendanceTimeType(ReportFilterTimeType.Month)

    /** Asks for the first and then the last day of a custom attendance period. */
    fun showAttendanceCustomTimePicker(context: Context) = CycleDatePicker.show(
        context,
        attendanceFilterBarState.todayDateByCycleTime.timeInMillis,
        CustomRangeClick.CustomRangePickerAction(context, this),
    )
}

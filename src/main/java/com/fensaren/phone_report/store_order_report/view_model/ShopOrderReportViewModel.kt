/*
 * Holds the state of a per-shop order report screen and turns repository results into table rows.
 * init stores the shop id and parses the time filter from JSON. loadShopOrderDetailReport then
 * fetches the report for the current shop, order type and time range. Changing the order type or
 * time filter reloads through that same method, which cancels any earlier load first. A successful
 * result is stored in shopOrderDetail and converted by buildTableRows into cells sized to
 * tableColumns, while openOrderRecordPage sends the same filter values to a web page taken from
 * remote config.
 */
package com.fensaren.phone_report.store_order_report.view_model

import android.content.Context
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.TimeUtils
import com.fensaren.data.report.model.ShopOrderDetailReportModel
import com.fensaren.data.report.repository.ReportRepository
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_report.R
import com.fensaren.phone_report.main_report.model.ReportFilterTimeStateModel
import com.fensaren.phone_report.main_report.model.ReportFilterTimeType
import com.fensaren.phone_report.store_order_report.model.TableCell
import config.RemoteConfig
import router.WebRouter
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import com.fensaren.project_common.utils.PriceFormatter
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class ShopOrderReportViewModel @Inject constructor(private val reportRepository: ReportRepository) : ViewModel() {

    /**
     * Header cells for the table. Each row cell copies its width from the column at the same
     * index, so this order must match the cell order in buildTableRows.
     */
    val tableColumns = listOf(
        TableCell(78, StringUtils.getString(R.string.report_date)),
        TableCell(92, StringUtils.getString(R.string.report_orders)),
        TableCell(120, StringUtils.getString(R.string.report_amount)),
        TableCell(122, StringUtils.getString(R.string.report_price_per_order)),
        TableCell(124, StringUtils.getString(R.string.report_discount_order)),
        TableCell(134, StringUtils.getString(R.string.report_discount_amount))
    )

    /**
     * Kept as Dp; getTableWidth returns its raw float value.
     */
    private val tableWidth = mutableStateOf(220.dp)
    /**
     * Null until init parses it. While null, updateTimeFilter only reloads, and loads request a
     * range from 0 to 0.
     */
    var filterTimeState: ReportFilterTimeStateModel? = null
        private set

    val tableRows = mutableStateListOf<List<TableCell>>()

    var loadState = mutableStateOf(LoadState.NoLoading)
        private set

    private var shopId = ""
    val shopOrderDetail = mutableStateOf<ShopOrderDetailReportModel?>(null)

    /**
     * Sent both to the repository and to the web page; "all" is the starting value.
     */
    val orderType = mutableStateOf("all")
    val isHourly = mutableStateOf(false)
    /**
     * Keeps the latest load so the next one can cancel it before starting.
     */
    private var reportJob: Job? = null

    fun updateTimeFilter(timeType: ReportFilterTimeType, customStartTimeMillis: Long? = null, customEndTimeMillis: Long? = null) {
        // Changes the shared filter in place before reloading, so the reload reads the new start
        // and end times.
        filterTimeState?.selectTimeType(timeType, customStartTimeMillis, customEndTimeMillis)
        loadShopOrderDetailReport()
    }

    fun getTableWidth(): Float {
        return tableWidth.value.value
    }

    fun loadShopOrderDetailReport() {
        reportJob?.cancel()
        reportJob = viewModelScope.launch {
            // Falls back to 0 when init has not yet set a filter.
            val startTimeMillis = filterTimeState?.startTimeMillis ?: 0
            val endTimeMillis = filterTimeState?.endTimeMillis ?: 0
            reportRepository.getShopOrderDetailReport(shopId, orderType.value, startTimeMillis, endTimeMillis).onSuccess {
                // Drop all items when none of them has any orders or amount
                if (it.items?.filter { item -> (item.order_amount ?: 0) > 0 || (item.order_quantity?: 0) > 0 }.isNullOrEmpty()) {
                    // The list is cleared in place, so shopOrderDetail and the table rows both see
                    // it as empty. For example, items that all have zero orders and zero amount
                    // give an empty table.
                    it.items?.clear()
                }
                shopOrderDetail.value = it
                buildTableRows(it)
                loadState.value = LoadState.Completed
            }.onFailure { loadState.value = LoadState.Error }
        }
    }

    fun init(shopId: String, filterTimeJson: String, selectedTimeType: String) {
        this.shopId = shopId

        filterTimeState = GsonUtils.fromJson(filterTimeJson, ReportFilterTimeStateModel::class.java).apply {
            // valueOf throws IllegalArgumentException if the name matches no ReportFilterTimeType
            // constant.
            this.selectedTimeType.value = ReportFilterTimeType.valueOf(selectedTimeType)
            updateSelectedTimeTypeCycleTimeDescription()
        }

        // Loading is set only here. Reloads from setOrderType or updateTimeFilter leave loadState
        // unchanged until they succeed or fail.
        loadState.value = LoadState.Loading
        loadShopOrderDetailReport()
    }

    fun setOrderType(orderType: String) {
        this.orderType.value = orderType
        loadShopOrderDetailReport()
    }

    fun setTableWidth(width: Float) {
        tableWidth.value = width.dp
    }

    fun openOrderRecordPage(context: Context) {
        // If report_config or its order_record entry is missing or not a string, the URL is empty
        // and nothing opens.
        val reportConfig = RemoteConfig.getConfig()["report_config"] as? Map<*, *>
        val orderRecord = reportConfig?.get("order_record") as? String ?: ""
        if (orderRecord.isNotEmpty()) {
            val queryData = mutableMapOf<String, Any>()
            queryData["order_type"] = orderType.value
            queryData["start_time"] = filterTimeState?.startTimeMillis ?: 0L
            queryData["end_time"] = filterTimeState?.endTimeMillis ?: 0L
            // Maps the selected filter to the names the web page uses. A null filter or selection
            // gives "".
            val timeType = when (filterTimeState?.selectedTimeType?.value) {
                ReportFilterTimeType.Today -> "today"
                ReportFilterTimeType.Yesterday -> "yesterday"
                ReportFilterTimeType.Week -> "last_seven_days"
                ReportFilterTimeType.Month -> "natural_month"
                ReportFilterTimeType.Custom -> "customize"
                else -> ""
            }
            queryData["time_type"] = timeType
            // The URL is the configured base, then shopId, then queryData as JSON, for example
            // {"order_type":"all","start_time":0,"end_time":0,"time_type":""}.
            WebRouter(context).open(orderRecord + shopId + "?queryData=${GsonUtils.toJson(queryData)}", false)
        }
    }

    private fun buildTableRows(data: ShopOrderDetailReportModel) {
        // A report in hours shows times as HH:mm; any other time_type shows dates as MM-dd.
        isHourly.value = data.time_type == "hour"
        val formatStr = if (isHourly.value) "HH:mm" else "MM-dd"
        // When items is null the old rows are not cleared and stay on screen.
        data.items?.let { items ->
            tableRows.clear()
            // Builds one row per item in six column order, showing 0 where a count or amount is
            // missing.
            tableRows.addAll(items.map { item ->
                listOf(
                    TableCell(
                        width = tableColumns[0].width,
                        content = TimeUtils.millis2String(item.time_stamp ?: 0, formatStr)
                    ),
                    TableCell(
                        width = tableColumns[1].width,
                        content = (item.order_quantity ?: 0).toString()
                    ),
                    TableCell(
                        width = tableColumns[2].width,
                        content = PriceFormatter.formatAmount(item.order_amount ?: 0)
                    ),
                    TableCell(
                        width = tableColumns[3].width,
                        content = PriceFormatter.formatAmount(item.per_amount ?: 0)
                    ),
                    TableCell(
                        width = tableColumns[4].width,
                        content = item.discount_order_quantity.toString()
                    ),
                    TableCell(
                        width = tableColumns[5].width,
                        content = PriceFormatter.formatAmount(item.discount_sales_amount ?: 0)
                    )
                )
            }.toList())
        }
    }

}

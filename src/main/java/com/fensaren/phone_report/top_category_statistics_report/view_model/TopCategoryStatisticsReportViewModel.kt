/*
 * Loads a shop's per-category sales report and exposes it as table rows for a Compose screen.
 * initialize must run first: it sets shopId, parses the time filter from JSON, sets the loading
 * state and starts both the delivery-channel load and the first report request. After that, every
 * change to the time range, order type or delivery channel re-sends the report request with the
 * current values of filterTimeState, orderType and the selected channel. A successful result
 * replaces reportRows; a failure sets loadState to Error.
 */
package com.fensaren.phone_report.top_category_statistics_report.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.GsonUtils.fromJson
import com.blankj.utilcode.util.GsonUtils.toJson
import com.blankj.utilcode.util.StringUtils.getString
import com.fensaren.data.report.model.DishCategoryModel
import com.fensaren.data.report.repository.ReportRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.order.model.FilterGroupModel
import com.fensaren.phone_common.order.model.FilterModel
import com.fensaren.phone_report.R
import com.fensaren.phone_report.main_report.model.ReportFilterTimeStateModel
import com.fensaren.phone_report.main_report.model.ReportFilterTimeType
import com.fensaren.phone_report.main_report.model.isCustomTimeType
import com.fensaren.phone_report.store_order_report.model.TableCell
import filter.FilterGroupRequester
import kotlinx.coroutines.launch
import navigation.ReportNavigator
import com.fensaren.project_common.utils.PriceFormatter
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class TopCategoryStatisticsReportViewModel @Inject constructor(
    private val reportRepository: ReportRepository,
    private val shopRepository: ShopRepository
) : ViewModel() {
    /**
     * Stays null until initialize runs, so setTimeFilter called earlier changes no time state but
     * still sends a request.
     */
    var filterTimeState: ReportFilterTimeStateModel? = null
        private set

    /**
     * getSelectedDeliveryChannel expects at least one entry here to be selected; the "all" entry
     * starts selected.
     */
    private var deliveryChannelFilters = mutableListOf(
        FilterModel(R.string.common_all, value = "", isDefault = true, isSelected = true),
        FilterModel(R.string.filter_self_delivery, value = "self_delivery", isDefault = false, isSelected = false)
    )

    /**
     * Each row cell reuses the width of the header cell at the same index, which keeps the columns
     * aligned.
     */
    val headerCells = listOf(
        TableCell(144, getString(R.string.report_category)),
        TableCell(90, getString(R.string.report_quantity)),
        TableCell(120, getString(R.string.report_quantity_ratio)),
        TableCell(110, getString(R.string.report_sales)),
        TableCell(120, getString(R.string.report_sales_ratio))
    )

    /**
     * Each element is one row of five cells in header order: name, quantity, quantity ratio,
     * sales, sales ratio.
     */
    val reportRows = mutableStateListOf<List<TableCell>>()

    val loadState = mutableStateOf<LoadState>(LoadState.NoLoading)

    val filterGroupRequester: FilterGroupRequester = object : FilterGroupRequester() {}

    val orderType = mutableStateOf("")

    private var shopId = ""

    /**
     * Set to 1 when a channel whose value is not "" is chosen, otherwise 0.
     */
    val filterCount = mutableStateOf(0)

    /**
     * 更新时间过滤筛选条件
     */
    fun setTimeFilter(timeType: ReportFilterTimeType, customStartTimeMillis: Long? = null, customEndTimeMillis: Long? = null) {
        // The safe call skips the update when initialize has not run, but the reload on the next
        // line still happens.
        filterTimeState?.selectTimeType(timeType, customStartTimeMillis, customEndTimeMillis)
        getTopDishCategoryDetailReport()
    }

    fun getSelectedDeliveryChannel(): String {
        // Returns the value of the first selected entry; first throws NoSuchElementException if
        // nothing is selected.
        return deliveryChannelFilters.first { it.isSelected }.value
    }

    /**
     * 加载热销分类明细报表
     */
    private fun getTopDishCategoryDetailReport() {
        viewModelScope.launch {
            // Custom ranges send "custom" with start and end millis; all other types send "fixed"
            // with beforeDays.
            val result = if (filterTimeState.isCustomTimeType()) {
                val startTimeMillis = filterTimeState?.startTimeMillis
                val endTimeMillis = filterTimeState?.endTimeMillis
                reportRepository.getTopDishCategoryDetailReport(
                    shopId,
                    "custom",
                    startTime = startTimeMillis,
                    endTime = endTimeMillis,
                    orderType = orderType.value,
                    deliveryPlatform = getSelectedDeliveryChannel()
                )
            } else {
                val beforeDays = filterTimeState?.beforeDays
                reportRepository.getTopDishCategoryDetailReport(shopId, "fixed", beforeDays, orderType = orderType.value, deliveryPlatform = getSelectedDeliveryChannel())
            }

            // On failure the previous rows stay in place and only loadState changes.
            result.onSuccess {
                updateReportRows(it)
                loadState.value = LoadState.Completed
            }.onFailure { loadState.value = LoadState.Error }
        }
    }

    /**
     * 加载配送渠道筛选条件
     */
    private fun initFilterDeliveryChannelList() {
        viewModelScope.launch {
            shopRepository.getDeliverySetting(shopId).onSuccess {
                // A null or empty platform list leaves the current channel filters as they are.
                if (it.delivery_platforms.isNullOrEmpty()) {
                    return@onSuccess
                }
                // Keeps only the default entry and self_delivery before appending platforms, so
                // repeated loads do not add duplicates.
                deliveryChannelFilters.removeAll { !it.isDefault && it.value != "self_delivery" }
                deliveryChannelFilters.first().isSelected = true
                deliveryChannelFilters.addAll(it.delivery_platforms!!.map { each -> FilterModel(customName = each.platform, value = each.platform) })
            }
        }
    }

    /**
     * 初始化参数
     */
    fun initialize(shopId: String, filterTimeJson: String, selectedTimeType: String) {
        this.shopId = shopId
        // valueOf on the next line throws IllegalArgumentException if selectedTimeType does not
        // match an enum constant name.
        val timeState = fromJson(filterTimeJson, ReportFilterTimeStateModel::class.java)

        timeState.selectedTimeType.value = ReportFilterTimeType.valueOf(selectedTimeType)
        // The description is refreshed because the selected type was just replaced.
        timeState.updateSelectedTimeTypeCycleTimeDescription()

        this.filterTimeState = timeState

        // Loading is set only here, so later reloads keep the old rows visible until a result
        // arrives.
        loadState.value = LoadState.Loading

        // Both loads run at the same time, so the first report uses whichever channel is selected
        // when it starts.
        initFilterDeliveryChannelList()

        getTopDishCategoryDetailReport()
    }

    /**
     * 设置订单类型
     */
    fun setOrderType(orderType: String) {
        this.orderType.value = orderType
        getTopDishCategoryDetailReport()
    }

    fun showDeliveryChannelFilter() {
        // The sheet receives copies, so the current filters change only when its callback replaces
        // the list.
        filterGroupRequester.show(listOf(
            FilterGroupModel(getString(R.string.report_delivery_channels), "", deliveryChannelFilters.map { it.copy() })
        )) { resultList ->
            deliveryChannelFilters = resultList.first().conditionList.toMutableList()
            filterCount.value = if (getSelectedDeliveryChannel() != "") 1 else 0
            getTopDishCategoryDetailReport()
        }
    }

    /**
     * Null data leaves the rows unchanged; an empty list clears them.
     */
    private fun updateReportRows(data: List<DishCategoryModel>?) {
        data?.let {
            reportRows.clear()
            reportRows.addAll(data.map {
                listOf(
                    TableCell(headerCells[0].width, it.name ?: "") {
                        // Passes the same shop, time filter (serialized back to JSON), type name,
                        // order type and channel on, so the category report uses the same filters
                        // as this one.
                        ReportNavigator.TopCategorySalesReport(shopId, it.category_id ?: "", it.name ?: "", toJson(filterTimeState), filterTimeState?.selectedTimeType?.value?.name ?: "", orderType.value, getSelectedDeliveryChannel())
                    },
                    TableCell(headerCells[1].width, "${it.sales_quantity}"),
                    TableCell(headerCells[2].width, PriceFormatter.formatDecimal(it.sales_quantity_rate ?: 0.0, 2)),
                    TableCell(headerCells[3].width, PriceFormatter.formatCentToPrice(it.sales_amount ?: 0L)),
                    TableCell(headerCells[4].width, PriceFormatter.formatDecimal(it.sales_amount_rate ?: 0.0, 2))
                )
            })
        }
    }
}

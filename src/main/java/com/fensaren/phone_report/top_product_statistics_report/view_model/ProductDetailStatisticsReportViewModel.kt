/*
 * Holds the state behind a single product's sales detail table. loadProductDetail stores the order
 * and delivery filters, rebuilds the time filter from JSON, and starts a fetch.
 * getDishDetailReport asks the repository for either a custom range or a fixed number of past
 * days. On success it sets the two totals and rebuilds the table through fillRows. Compose reads
 * rows, loadState and the totals, and getDishDetailReport depends on the fields that
 * loadProductDetail sets.
 */
package com.fensaren.phone_report.top_product_statistics_report.view_model

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.report.model.AttributeDetailModel
import com.fensaren.data.report.repository.ReportRepository
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_report.R
import com.fensaren.phone_report.main_report.model.ReportFilterTimeStateModel
import com.fensaren.phone_report.main_report.model.ReportFilterTimeType
import com.fensaren.phone_report.main_report.model.isCustomTimeType
import com.fensaren.phone_report.store_order_report.model.TableCell
import com.fensaren.project_common.utils.PriceFormatter
import kotlinx.coroutines.launch
import strings.TextChecks
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class ProductDetailStatisticsReportViewModel @Inject constructor(private val reportRepository: ReportRepository) :
    ViewModel() {

    /**
     * fillRows reuses these widths so each column's cells line up with its header; the column
     * order is specification, quantity, total sales, quantity ratio.
     */
    val headerCells = listOf(
        TableCell(144, StringUtils.getString(R.string.report_specification)),
        TableCell(90, StringUtils.getString(R.string.report_quantity)),
        TableCell(110, StringUtils.getString(R.string.report_total_sales)),
        TableCell(120, StringUtils.getString(R.string.report_quantity_ratio))
    )
    /**
     * Each row has four cells in header order, and the whole table is replaced on every successful
     * load.
     */
    val rows = mutableStateListOf<List<TableCell>>()

    val loadState = mutableStateOf<LoadState>(LoadState.NoLoading)

    val totalSalesQuantity = mutableStateOf(0)
    val totalSalesAmount = mutableStateOf(0L)
    /**
     * Stays null until loadProductDetail parses it; getDishDetailReport reads it on every fetch.
     */
    private var filterTimeState: ReportFilterTimeStateModel? = null
    var productName = ""
        private set
    private var orderType = ""
    private var deliveryPlatform = ""

    fun loadProductDetail(
        productName: String,
        shopId: String,
        spuId: String,
        filterTimeJson: String,
        selectedTimeType: String,
        orderType: String,
        deliveryPlatform: String
    ) {
        this.productName = productName
        this.orderType = orderType
        this.deliveryPlatform = deliveryPlatform

        val filterTimeState = GsonUtils.fromJson<ReportFilterTimeStateModel>(
            filterTimeJson,
            ReportFilterTimeStateModel::class.java
        )
        // The selected type arrives as a separate enum name and overrides the parsed value;
        // valueOf throws IllegalArgumentException for a name that ReportFilterTimeType lacks.
        filterTimeState.selectedTimeType.value = ReportFilterTimeType.valueOf(selectedTimeType)
        this.filterTimeState = filterTimeState
        // Loading is set here rather than in getDishDetailReport, so a direct call to that method
        // leaves loadState unchanged until the result arrives.
        loadState.value = LoadState.Loading
        getDishDetailReport(shopId, spuId)
    }

    fun getDishDetailReport(shopId: String, spuId: String) {
        viewModelScope.launch {
            // A custom range sends start and end millis with dateType "custom"; any other type
            // sends beforeDays with dateType "fixed".
            val reportResult = if (filterTimeState.isCustomTimeType()) {
                reportRepository.getDishDetailReport(
                    shopId = shopId,
                    spuId = spuId,
                    dateType = "custom",
                    startTime = filterTimeState?.startTimeMillis,
                    endTime = filterTimeState?.endTimeMillis,
                    orderType = orderType,
                    deliveryPlatform = deliveryPlatform
                )
            } else {
                reportRepository.getDishDetailReport(
                    shopId = shopId,
                    spuId = spuId,
                    dateType = "fixed",
                    beforeDays = filterTimeState?.beforeDays,
                    orderType = orderType,
                    deliveryPlatform = deliveryPlatform
                )
            }
            // On failure only loadState changes to Error, and the totals and rows keep their
            // previous values.
            reportResult.onSuccess { report ->
                totalSalesAmount.value = report.total_sales_amount ?: 0
                totalSalesQuantity.value = report.total_sales_quantity ?: 0
                fillRows(report.attribute_details)
                loadState.value = LoadState.Completed
            }.onFailure { loadState.value = LoadState.Error }
        }
    }


    fun fillRows(attributeDetails: List<AttributeDetailModel>?) {
        // A null list keeps the current rows, while an empty list clears the table.
        if (attributeDetails == null) return
        rows.clear()

        val rowList = attributeDetails.map { detail ->
            listOf(
                TableCell(
                    headerCells[0].width,
                    if (TextChecks.hasText(detail.name)) detail.name ?: "" else "-"
                ),
                TableCell(headerCells[1].width, "${detail.sales_quantity}"),
                TableCell(headerCells[2].width, PriceFormatter.formatAmount(detail.sales_amount ?: 0)),
                TableCell(
                    headerCells[3].width,
                    PriceFormatter.formatRate(detail.sales_quantity_rate ?: 0.0, 2),
                )
            )
        }
        rows.addAll(rowList)
    }
}

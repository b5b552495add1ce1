/*
 * Drives a ranked product sales table for a report screen. applyFilters stores the shop, category,
 * order type, platform and a time filter parsed from JSON, marks the screen as loading and starts
 * a fetch. loadTopDishDetailReport relabels the first header, cancels any earlier request, queries
 * the repository by custom range or fixed past days, and on success rebuilds the rows.
 * switchGroupType changes the grouping and reloads. Header, rows, load state and group type are
 * Compose state read by the UI.
 */
package com.fensaren.phone_report.top_product_statistics_report.view_model

import com.fensaren.project_common.utils.PriceFormatter
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.report.model.ProductModel
import com.fensaren.data.report.repository.ReportRepository
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_report.R
import com.fensaren.phone_report.main_report.model.ReportFilterTimeStateModel
import com.fensaren.phone_report.main_report.model.ReportFilterTimeType
import com.fensaren.phone_report.main_report.model.isCustomTimeType
import com.fensaren.phone_report.store_order_report.model.TableCell
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import navigation.ReportNavigator
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class TopProductStatisticsReportViewModel @Inject constructor(
    private val reportRepository: ReportRepository
) : ViewModel() {
    /**
     * Null until applyFilters runs; until then every time value sent to the repository is null.
     */
    private var filterTimeState: ReportFilterTimeStateModel? = null
    /**
     * fillRows reuses these widths for each cell in the same column, so a column's width is set
     * only here.
     */
    private val headCells = mutableStateListOf(
        TableCell(144, StringUtils.getString(R.string.report_product)),
        TableCell(90, StringUtils.getString(R.string.report_quantity)),
        TableCell(120, StringUtils.getString(R.string.report_quantity_ratio)),
        TableCell(110, StringUtils.getString(R.string.report_sales)),
        TableCell(120, StringUtils.getString(R.string.report_sales_ratio)),
    )
    val headerCells: SnapshotStateList<TableCell>
        get() = headCells
    private val tableCells = mutableStateListOf<List<TableCell>>()
    val rows: SnapshotStateList<List<TableCell>>
        get() = tableCells

    val loadState: MutableState<LoadState> = mutableStateOf<LoadState>(LoadState.NoLoading)

    private var shopId: String = ""
    private var categoryId: String = ""
    /**
     * Neither orderType nor deliveryPlatform is sent with the report request; both only go to the
     * product detail navigation.
     */
    private var orderType: String = ""
    private var deliveryPlatform: String = ""
    /**
     * "spu" is the only value that sends categoryId and makes name cells clickable; any other
     * value sends a null category.
     */
    val groupType = mutableStateOf("spu")
    /**
     * Kept so each new load cancels the previous one, and a slower earlier response cannot
     * overwrite newer rows.
     */
    private var reportJob: Job? = null

    fun loadTopDishDetailReport() {
        updateFirstHeader()
        reportJob?.cancel()
        reportJob = viewModelScope.launch {
            // Custom ranges send dateType "custom" with start and end millis; otherwise "fixed"
            // with beforeDays.
            val model = if (filterTimeState.isCustomTimeType()) {
                reportRepository.getTopDishDetailReport(
                    shopId = shopId,
                    categoryId = if (groupType.value == "spu") categoryId else null,
                    dataType = groupType.value,
                    dateType = "custom",
                    startTime = filterTimeState?.startTimeMillis,
                    endTime = filterTimeState?.endTimeMillis,
                )
            } else {
                reportRepository.getTopDishDetailReport(
                    shopId = shopId,
                    categoryId = if (groupType.value == "spu") categoryId else null,
                    dataType = groupType.value,
                    dateType = "fixed",
                    beforeDays = filterTimeState?.beforeDays
                )
            }
            // Rows change only on success; a failure shows the load error.
            model.onSuccess {
                fillRows(it.products)
                loadState.value = LoadState.Completed
            }.onFailure { loadState.value = LoadState.Error }
        }
    }

    fun applyFilters(
        shopId: String,
        categoryId: String,
        filterTimeJson: String,
        selectedTimeType: String,
        orderType: String,
        deliveryPlatform: String,
    ) {
        this.shopId = shopId
        this.categoryId = categoryId
        this.orderType = orderType
        this.deliveryPlatform = deliveryPlatform
        filterTimeState =
            GsonUtils.fromJson(filterTimeJson, ReportFilterTimeStateModel::class.java)
                .also {
                    // The argument overrides any time type inside the JSON; valueOf throws
                    // IllegalArgumentException if the string is not an enum constant name.
                    it.selectedTimeType.value = ReportFilterTimeType.valueOf(selectedTimeType)
                }
        // Set before fetching; the fetch sets Completed or Error when it ends.
        loadState.value = LoadState.Loading
        loadTopDishDetailReport()
    }

    /**
     * Unlike applyFilters, this leaves loadState unchanged, so current rows stay visible until the
     * new result arrives.
     */
    fun switchGroupType(groupType: String) {
        this.groupType.value = groupType
        loadTopDishDetailReport()
    }

    private fun fillRows(models: List<ProductModel>?) {
        // A null list keeps the previous rows, though the caller still sets Completed; an empty
        // list clears the table.
        if (models != null) {
            tableCells.clear()
            // Each product becomes five cells matching the headers; missing rates and amounts
            // format as zero, rates with two decimals.
            tableCells.addAll(models.map { model ->
                listOf(
                    // Only product (spu) rows open the product detail
                    TableCell(headCells[0].width, model.name ?: "", if (groupType.value == "spu") {
                        {
                            // Serializes the current filter and passes the time type name so the
                            // detail screen can rebuild the same filters.
                            ReportNavigator.productDetail(
                                model.name ?: "",
                                shopId,
                                model.id ?: "",
                                GsonUtils.toJson(filterTimeState),
                                filterTimeState?.selectedTimeType?.value?.name ?: "",
                                orderType,
                                deliveryPlatform,
                            )
                        }
                    } else {
                        null
                    }),
                    TableCell(headCells[1].width, model.sales_quantity.toString()),
                    TableCell(
                        headCells[2].width,
                        PriceFormatter.format(model.sales_quantity_rate ?: 0.0, 2)
                    ),
                    TableCell(headCells[3].width, PriceFormatter.format(model.sales_amount ?: 0L)),
                    TableCell(
                        headCells[4].width, PriceFormatter.format(model.sales_amount_rate ?: 0.0, 2)
                    ),
                )
            })
        }
    }

    /**
     * Replacing the element, rather than changing its fields, lets the snapshot list notify the
     * UI; the width stays 144 in both branches.
     */
    fun updateFirstHeader() {
        if (groupType.value == "spu") {
            headCells[0] = TableCell(144, StringUtils.getString(R.string.report_product))
        } else {
            headCells[0] = TableCell(144, StringUtils.getString(R.string.report_extra_needing))
        }
    }
}

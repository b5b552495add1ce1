/*
 * Lets the user pick which shop reports to print for a time window and sends them to a printer.
 * initPage stores the shop and window, then in a coroutine loads the user and shop feature
 * settings, decides whether online reports are offered, and fills selectedReports from the last
 * saved choice or from defaults, with loadState going from Loading to Completed around this work.
 * toggleReport edits the selection. printReport saves the selection, fetches print data for those
 * types and hands it to the base class's printReportWithCallbacks, so it relies on initPage having
 * set the window and user.
 */
package com.fensaren.phone_report.report_print.view_model

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import com.fensaren.data.online_pay.repository.OnlinePayRepository
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.report.repository.ReportRepository
import com.fensaren.data.shop.model.FeatureSettingModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.table.repository.TableRepository
import com.fensaren.data.user.model.User
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.printer.view_model.PrinterBaseViewModel
import kotlinx.coroutines.launch
import config.RemoteConfig
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class NewReportPrintViewModel @Inject constructor(
    printerRepository: PrinterRepository,
    cloudPrinterRepository: CloudPrinterRepository,
    userRepository: UserRepository,
    shopRepository: ShopRepository,
    orderRepository: OrderRepository,
    tableRepository: TableRepository,
    reportRepository: ReportRepository,
    onlinePayRepository: OnlinePayRepository
) : PrinterBaseViewModel(
    printerRepository,
    cloudPrinterRepository,
    userRepository,
    shopRepository,
    orderRepository,
    tableRepository,
    onlinePayRepository
) {

    /**
     * Set only by initPage and passed unchanged to both the data fetch and the print call.
     */
    var startTime: Long = 0L
        private set
    var endTime: Long = 0L
        private set
    /**
     * Filled from getUserInfo in initPage, and stays null when that result is null; later code
     * then falls back to an empty shop id.
     */
    var user: User? = null
    var featureSetting: FeatureSettingModel? = null
    private val userRepository =  userRepository
    private val shopRepository =  shopRepository
    private val reportRepository = reportRepository
    var loadState = mutableStateOf<LoadState>(LoadState.NoLoading)
        private set
    /**
     * Gates every online report; it is computed in initPage before the selection is built, because
     * initDefaultSelectedOptions reads it.
     */
    val promotionEnabled = mutableStateOf(false)

    /**
     * Mutable so that the sales summary can be dropped when the remote setting is off; saved
     * choices are checked against this list.
     */
    val inStoreReports = mutableListOf(
        "in_store_completed_orders_summary",
        "in_store_sales_summary",
        "in_store_checkout_report",
        "in_store_category_report",
        "in_store_product_report",
        "in_store_extra_needing_report",
        "in_store_extra_option_report",
        "in_store_tax_report",
        "in_store_pay_in_pay_out",
        "in_store_performance_report",
        "in_store_special_case"
    )

    val onlineReports = listOf(
        "online_completed_orders_summary",
        "online_order_source",
        "online_product_report",
        "online_checkout_report",
        "online_tax_report",
    )

    /**
     * Kept in the order items were added, which is the order saved and sent to the repository.
     */
    val selectedReports = mutableStateListOf<String>()

    /**
     * Rebuilds the selection. For example, a saved "in_store_tax_report,online_tax_report,other"
     * with promotion off keeps only in_store_tax_report, since entries in neither list are
     * dropped.
     */
    private suspend fun initDefaultSelectedOptions() {
        val salesSummaryEntrance =
            RemoteConfig.getSettings()["sales_summary_entrance"] as? Boolean ?: false
        if (!salesSummaryEntrance) {
            // 如果销售摘要权限未开启，移除可在店内报告列表里的销售摘要
            inStoreReports.remove("in_store_sales_summary")
        }

        // Cleared first so a repeated initPage does not stack entries on top of the earlier
        // selection.
        selectedReports.clear()
        val lastSelectedReports = reportRepository.getLastPrintTypes()

        // A blank saved value means nothing was printed before, so the defaults apply, with online
        // defaults only when promotion is enabled.
        if (lastSelectedReports.isBlank()) {
            selectedReports.add("in_store_completed_orders_summary")
            if (salesSummaryEntrance) selectedReports.add("in_store_sales_summary")
            selectedReports.add("in_store_checkout_report")
            if (promotionEnabled.value) {
                selectedReports.add("online_completed_orders_summary")
                selectedReports.add("online_order_source")
            }
        } else {
            lastSelectedReports.split(",").forEach { report ->
                if (inStoreReports.contains(report)) {
                    // The sales summary is kept only while the remote setting allows it, even if
                    // it was saved earlier.
                    if (report != "in_store_sales_summary") selectedReports.add(report)
                    else if (salesSummaryEntrance) selectedReports.add(report)
                } else if (promotionEnabled.value && onlineReports.contains(report)) {
                    selectedReports.add(report)
                }
            }
        }
    }

    /**
     * 执行页面初始化逻辑
     */
    fun initPage(
        shopId: String,
        shopName: String,
        startTime: Long,
        endTime: Long
    ) {
        this.shopId = shopId
        this.shopName = shopName
        this.startTime = startTime
        this.endTime = endTime

        loadState.value = LoadState.Loading
        viewModelScope.launch {
            val userInfoResult = userRepository.getUserInfo()
            userInfoResult?.user.also { user = it }
            // An empty shop id is sent when no user was loaded.
            val shopSettingsResult = shopRepository.updateShopModuleSettingCache(user?.shopId ?: "")
            shopSettingsResult?.let { featureSetting = it.feature_setting }
            // With null permissions promotionEnabled keeps its previous value, which starts as
            // false.
            user?.permissions?.let { permissions ->
                // Online reports are available when promotion pages or delivery integration are enabled
                promotionEnabled.value =
                    ("promotional_page_setting" in permissions && featureSetting?.promotion_page == true) || ("third_party_delivery_setting" in permissions && featureSetting?.delivery_integration == true)
            }

            initDefaultSelectedOptions()
            // Set after the selection is built, so the screen never sees Completed with an empty
            // or stale selection.
            loadState.value = LoadState.Completed
        }
    }

    /**
     * 切换报告选择状态
     */
    fun toggleReport(item: String) {
        // Adds the item if it is absent and removes it if present, so calling it twice restores
        // the original state.
        if (selectedReports.contains(item)) {
            selectedReports.remove(item)
        } else {
            selectedReports.add(item)
        }
    }


    /**
     * Left blank when initPage gets blank values; printReport then fills them from the user.
     */
    var shopId = ""
    var shopName = ""

    val printing = mutableStateOf(false)

    fun printReport() {
        printing.value = true

        viewModelScope.launch {
            shopId = shopId.ifBlank { user?.shopId ?: "" }
            shopName = shopName.ifBlank { user?.shopName ?: "" }

            // Saved before the fetch, so the choice is remembered even if fetching the report data
            // fails.
            reportRepository.saveLastPrintTypes(selectedReports.joinToString(","))
            val report = reportRepository.getReportPrintDataByTypes(
                shopId,
                startTime,
                endTime,
                selectedReports
            )

            if (report.isSuccess) {
                // The two callbacks open the printer setting or printer disconnect window and
                // clear printing so the print button is usable again.
                printReportWithCallbacks(
                    customizedShopId = shopId,
                    userShopId = user?.shopId ?: "",
                    customizedShopName = shopName,
                    startTime = startTime,
                    endTime = endTime,
                    reportPrintDataModel = report.getOrNull()!!,
                    selectedReport = selectedReports,
                    onOpenPrinterSettingWindows = {
                        showPrinterSettingWindow.value = true
                        printing.value = false
                    },
                    onOpenPrinterDisconnectWindows = {
                        showPrinterDisconnectWindow.value = true
                        printing.value = false
                    }
                )
            }

            // Any failure from the fetch clears the printing flag; nothing is printed in that
            // case.
            if (report.exceptionOrNull() != null) {
                printing.value = false
            }
        }
    }

}

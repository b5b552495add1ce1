/*
 * Prints order tickets through the shop's local printers that have printing enabled, or through
 * its cloud printers when none has it, and reports the outcome through the caller's callbacks.
 * printTableOrder and printSubOrderList both go through printOrder, which loads the shop id, picks
 * the printers and prints every sub-order id on every chosen printer. Reports go only to cloud
 * printers, and the kind of failure decides which window callback runs.
 */
package com.fensaren.phone_common.printer.view_model

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.online_pay.repository.OnlinePayRepository
import com.fensaren.data.order.exception.CloudPrinterEmptyException
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.report.model.ReportPrintDataModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.table.repository.TableRepository
import com.fensaren.data.user.repository.UserRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import locale.LocalePreferences

/**
 * Prints orders and reports: an order on the shop's local printers that have printing on, or on
 * its cloud printers when it has none; a report on the cloud printers.
 */
open class PrinterBaseViewModel(
    private val printerRepository: PrinterRepository,
    private val cloudPrinterRepository: CloudPrinterRepository,
    private val userRepository: UserRepository,
    shopRepository: ShopRepository,
    orderRepository: OrderRepository,
    tableRepository: TableRepository?,
    onlinePayRepository: OnlinePayRepository,
) : ViewModel() {

    val printSuccess = mutableStateOf(false)
    val printFailure = mutableStateOf(false)
    val showPrinterSettingWindow = mutableStateOf(false)
    val showPrinterDisconnectWindow = mutableStateOf(false)

    fun printTableOrder(orderId: String, billNo: String, onPrintSuccess: () -> Unit, onPrintFailure: () -> Unit) {
        // The single empty sub-order id makes this print the whole order as one receipt, never as
        // a delivery.
        printOrder(false, orderId, listOf(""), "receipt", onPrintSuccess, onPrintFailure)
    }

    fun printSubOrderList(
        isDelivery: Boolean,
        orderId: String,
        subOrderIds: List<String>,
        onPrintSuccess: () -> Unit,
        onPrintFailure: () -> Unit,
    ) {
        // Each sub-order id yields one kitchen ticket per enabled printer.
        printOrder(isDelivery, orderId, subOrderIds, "kitchen", onPrintSuccess, onPrintFailure)
    }

    /** An empty sub-order id prints the whole order; the bill is a "receipt", a sub-order a "kitchen" ticket. */
    private fun printOrder(
        isDelivery: Boolean,
        orderId: String,
        subOrderIds: List<String>,
        receiptType: String,
        onPrintSuccess: () -> Unit,
        onPrintFailure: () -> Unit,
    ) {
        viewModelScope.launch {
            // A missing user gives an empty shop id, which is still passed to the repositories.
            val shopId = userRepository.getUserInfo()?.user?.shopId.orEmpty()
            // If every printer has printing off, the list is empty and the cloud path below is
            // taken.
            val printers = printerRepository.getPrinters(shopId).filter { it.enable_printing }
            // Starts true, and any failed print sets it false without stopping the loops. With 2
            // sub-orders and 3 printers, all 6 prints are tried and one failure still reports
            // failure.
            var printed = true
            // withContext suspends until every local print has finished on the IO dispatcher, so
            // the outcome is known before the callbacks run.
            if (printers.isNotEmpty()) withContext(Dispatchers.IO) {
                subOrderIds.forEach { subOrderId ->
                    printers.forEach { printer ->
                        runCatching {
                            // The trailing lambda marks failures the repository reports itself,
                            // and runCatching marks exceptions it throws.
                            printerRepository.queryContentAndPrint(
                                shopId, orderId, receiptType, extendId = subOrderId, printerEntity = printer,
                                is_delivery = isDelivery
                            ) { printed = false }
                        }.onFailure { printed = false }
                    }
                }
            } else {
                // all() stops at the first sub-order the cloud fails to print, so later sub-orders
                // are not sent.
                printed = subOrderIds.all { cloudPrinterRepository.printOrder(shopId, orderId, it, null, null).isSuccess }
            }
            // Runs after withContext has returned to the scope's own dispatcher, and exactly one
            // of the two callbacks is called.
            if (printed) onPrintSuccess() else onPrintFailure()
        }
    }

    /**
     * Has the cloud printers print the chosen reports of a shop; with no cloud printer the printer
     * setting is opened, and when they can't print the disconnect notice.
     */
    fun printReportWithCallbacks(
        customizedShopId: String,
        userShopId: String,
        customizedShopName: String,
        startTime: Long,
        endTime: Long,
        reportPrintDataModel: ReportPrintDataModel,
        selectedReport: List<String>,
        onOpenPrinterSettingWindows: () -> Unit,
        onOpenPrinterDisconnectWindows: () -> Unit,
    ) {
        // Only a failure invokes a callback; a successful report print calls neither.
        viewModelScope.launch {
            cloudPrinterRepository.newPrintReport(
                customizedShopId, startTime, endTime, LocalePreferences.currentLanguage(), selectedReport
            ).onFailure {
                // CloudPrinterEmptyException means there is no cloud printer, so the setting
                // window opens; any other failure counts as a disconnect.
                if (it is CloudPrinterEmptyException) onOpenPrinterSettingWindows() else onOpenPrinterDisconnectWindows()
            }
        }
    }
}

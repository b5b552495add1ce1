/*
 * Given a CustomData order message, it works on the IO dispatcher. It loads the printers of the
 * user's shop, keeps those with enable_printing, and asks the repository to query and print the
 * order's "receipt" on each. Each printer runs inside its own runCatching, so a failure is logged
 * and the loop moves on to the next printer.
 */
package com.fensaren.phone_printer.bluetooth_printer.view_model

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.data.ws.model.CustomData
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import logging.Logger
import javax.inject.Inject

/** Prints a new order's receipt on each local printer that has printing on. */
@HiltViewModel
class AutoPrintViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val printerRepository: PrinterRepository,
) : ViewModel() {
    fun autoPrint(data: CustomData): Job = viewModelScope.launch(Dispatchers.IO) {
        // With no stored user or shop id, nothing is printed.
        val shopId = userRepository.getUserInfo()?.user?.shopId ?: return@launch
        printerRepository.getPrinters(shopId).filter { it.enable_printing }.forEach { printer ->
            runCatching {
                // The trailing lambda logs that no content was found for the order.
                printerRepository.queryContentAndPrint(shopId, data.order_id, "receipt", printerEntity = printer) {
                    Logger.error("auto print: no content for order ${data.order_id}")
                }
            }.onFailure { Logger.error("auto print on ${printer.name} failed: $it") }
        }
    }
}

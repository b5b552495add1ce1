/*
 * Holds the printer-type page's counts and flag as Compose state, so the screen redraws when any
 * of them changes. initPage runs one coroutine that loads the user, stores the shop id, reads the
 * cloud printer total and then the template feature flag. getBluetoothPrinterQuantity uses the
 * stored shop id to count Bluetooth printers.
 */
package com.fensaren.phone_printer.printer_type_list.view_model

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.user.repository.UserRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import feature.FeatureFlags
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class PrinterTypeListViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val printerRepository: PrinterRepository,
    private val cloudPrinterRepository: CloudPrinterRepository
): ViewModel() {
    val totalCount = mutableStateOf(0)
    val bluetoothQuantity = mutableStateOf(0)
    val templateReady = mutableStateOf(false)

    /**
     * Empty until initPage's coroutine has read the user, and stays empty when the user or its
     * shopId is null.
     */
    var shopId = ""

    fun getBluetoothPrinterQuantity() {
        viewModelScope.launch {
            bluetoothQuantity.value = printerRepository.getBluetoothPrinterList(shopId).size
        }
    }

    fun initPage() {
        viewModelScope.launch {
            val userInfo = userRepository.getUserInfo()
            shopId = userInfo?.user?.shopId ?: ""
            cloudPrinterRepository.getCloudPrinterList(shopId)
                .onSuccess {
                    // On failure the previous total is kept, which is 0 until a success.
                    totalCount.value = it.total
                }
            // Set after the cloud list request returns, whether or not it succeeded.
            templateReady.value = FeatureFlags.isEnabled("print_template")
        }
    }
}

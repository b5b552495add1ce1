/*
 * Composable object that shows the view model's USB devices in a popup drop-down list bound to a
 * shared Boolean state.
 */
package com.fensaren.phone_printer.add_printer.ui.page

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.fensaren.phone_printer.add_printer.view_model.AddPrinterViewModel

@Suppress("FunctionName")
private class UsbDeviceListContent(
    private val state: MutableState<Boolean>,
    private val model: AddPrinterViewModel,
) {

    @Composable
    operator fun invoke() {
        PopupDropDownList(
            state = state,
            list = model.usbDevices(),
            itemLabel = { device ->
                device.productName ?: device.deviceName
            },
            onItemSelected = { device ->
                model.selectUsbDevice(device)
                state.value = false
            }
        )
    }
}

/*
 * Callback that only sets the view model's USB device list visibility to true and never hides the
 * list.
 */
package com.fensaren.phone_printer.add_printer.ui.page

import com.fensaren.phone_printer.add_printer.view_model.AddPrinterViewModel

@Suppress("FunctionName")
private class ShowDeviceListAction(
    private val model: AddPrinterViewModel,
) : () -> Unit {

    override fun invoke() {
        model.usbDeviceListVisible().value = true
    }
}

/*
 * Callback that asks the view model to refresh its devices.
 */
package com.fensaren.phone_printer.add_printer.ui.page

import com.fensaren.phone_printer.add_printer.view_model.AddPrinterViewModel

@Suppress("FunctionName")
private class RefreshIfEnabledAction(
    private val enabled: Boolean,
    private val model: AddPrinterViewModel,
) : () -> Unit {

    override fun invoke() {
        // The flag is captured at construction, so a false flag makes every call do nothing.
        if (enabled) {
            model.refreshDevices()
        }
    }
}

/*
 * Callback that takes an integer paper size and stores it directly in the view model's paper-size
 * state.
 */
package com.fensaren.phone_printer.add_printer.ui.page

import com.fensaren.phone_printer.add_printer.view_model.AddPrinterViewModel

@Suppress("FunctionName")
private class SetPaperSizeAction(
    private val model: AddPrinterViewModel
) : ((Int) -> Unit) {

    override fun invoke(value: Int) {
        model.paperSizeState().value = value
    }
}

/*
 * Provides a callable for the name picker: it stores the picked name on the view model and then
 * hides the sheet.
 */
package com.fensaren.phone_printer.add_printer.ui.page

import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_printer.add_printer.view_model.AddPrinterViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class NameSelectedHandler(private val model: AddPrinterViewModel, private val scope: CoroutineScope, private val sheetState: ModalBottomSheetState) : (String) -> Unit {
    override fun invoke(name: String) {
        // The name is set before the hide is launched, so it is already stored while the sheet
        // animates away.
        model.nameState().value = name
        scope.launch { sheetState.hide() }
    }
}

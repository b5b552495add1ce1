/*
 * Provides a callable for the connect-method picker: it stores the chosen method on the view
 * model, then hides the bottom sheet.
 */
package com.fensaren.phone_printer.add_printer.ui.page

import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_printer.add_printer.view_model.AddPrinterViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ConnectMethodHandler(private val model: AddPrinterViewModel, private val scope: CoroutineScope, private val sheetState: ModalBottomSheetState) : (String) -> Unit {
    override fun invoke(connectMethod: String) {
        model.selectConnectMethod(connectMethod)
        // hide() is a suspend call, so it is launched in the scope rather than run inside invoke.
        scope.launch { sheetState.hide() }
    }

}

/*
 * Callback with the same steps as the Bluetooth selection action, but it writes the connect-method
 * key into the shared string state before the sheet is shown.
 */
package com.fensaren.phone_printer.add_printer.ui.page

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import bottomsheet.showSheet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Suppress("FunctionName")
private class SelectConnectMethodAction(
    private val state: MutableState<String>,
    private val focusManager: FocusManager,
    private val scope: CoroutineScope,
    private val sheetState: ModalBottomSheetState,
) : () -> Unit {

    override fun invoke() {
        state.value = "select_printer_connect_method"
        focusManager.clearFocus()
        // This runs in a coroutine launched on the given scope, so invoke returns at once.
        scope.launch { sheetState.showSheet() }
    }
}

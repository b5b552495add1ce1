/*
 * Callback that writes the Bluetooth-printer key into a shared string state, clears focus and
 * opens the modal bottom sheet.
 */
package com.fensaren.phone_printer.add_printer.ui.page

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import bottomsheet.showSheet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Suppress("FunctionName")
private class SelectBluetoothAction(
    private val state: MutableState<String>,
    private val focusManager: FocusManager,
    private val scope: CoroutineScope,
    private val sheetState: ModalBottomSheetState,
) : () -> Unit {

    override fun invoke() {
        state.value = "select_bluetooth_printer"
        // Focus is dropped from any focused input before the sheet opens.
        focusManager.clearFocus()
        // The sheet is shown in a coroutine launched on the given scope, so invoke returns without
        // waiting for it.
        scope.launch { sheetState.showSheet() }
    }
}

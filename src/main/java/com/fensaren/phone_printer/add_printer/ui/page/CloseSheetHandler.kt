/*
 * Provides a callable that hides the modal bottom sheet by launching its suspending hide() in the
 * given scope.
 */
package com.fensaren.phone_printer.add_printer.ui.page

import androidx.compose.material.ModalBottomSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CloseSheetHandler(private val scope: CoroutineScope, private val sheetState: ModalBottomSheetState) : () -> Unit {
    override fun invoke() {
        scope.launch { sheetState.hide() }
    }
}

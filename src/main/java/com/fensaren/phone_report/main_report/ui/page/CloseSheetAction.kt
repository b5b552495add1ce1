/*
 * Callable object that closes a modal bottom sheet without choosing anything.
 */
package com.fensaren.phone_report.main_report.ui.page

import androidx.compose.material.ModalBottomSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CloseSheetAction(private val scope: CoroutineScope, private val state: ModalBottomSheetState)
    : () -> Unit {
    override fun invoke() {
        // hide() suspends during the sheet animation, so it runs in a launched coroutine.
        scope.launch {
            state.hide()
        }
    }
}

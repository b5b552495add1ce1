/*
 * Zero-argument callback that only hides the bottom sheet and changes no view model state.
 */
package com.fensaren.phone_report.main_report.ui.page

import androidx.compose.material.ModalBottomSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class HideSheetAction(
    private val scope: CoroutineScope,
    private val state: ModalBottomSheetState,
) : () -> Unit {
    override fun invoke() {
        // Launched because hide() suspends, so invoke returns before the sheet finishes closing.
        scope.launch {
            state.hide()
        }
    }
}

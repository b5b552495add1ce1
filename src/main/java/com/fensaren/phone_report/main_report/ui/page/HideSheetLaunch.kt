/*
 * Zero-argument callback that only starts hiding the bottom sheet, with no model change.
 */
package com.fensaren.phone_report.main_report.ui.page

import androidx.compose.material.ModalBottomSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class HideSheetLaunch(
    private val scope: CoroutineScope,
    private val state: ModalBottomSheetState,
) : () -> Unit {
    override fun invoke() {
        // Fire-and-forget, so the caller is not blocked while the sheet animates.
        scope.launch { state.hide() }
    }
}

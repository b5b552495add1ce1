/*
 * Zero-argument callback that only starts hiding the bottom sheet and leaves the model unchanged.
 */
package com.fensaren.phone_report.main_report.ui.page

import androidx.compose.material.ModalBottomSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class HideSheetLaunchAlt(
    private val scope: CoroutineScope,
    private val state: ModalBottomSheetState,
) : () -> Unit {
    override fun invoke() {
        // A cancelled scope skips the launched block, so the sheet then stays visible.
        scope.launch { state.hide() }
    }
}

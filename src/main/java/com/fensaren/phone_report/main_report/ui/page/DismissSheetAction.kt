/*
 * Closes the modal bottom sheet without touching the view model, as a plain no-argument callback.
 */
package com.fensaren.phone_report.main_report.ui.page

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterialApi::class)
class DismissSheetAction(
    val scope: CoroutineScope,
    val sheetState: ModalBottomSheetState
) : () -> Unit {

    override fun invoke() {
        // hide() suspends during the animation, hence the launch in the caller's scope.
        scope.launch {
            sheetState.hide()
        }
    }
}

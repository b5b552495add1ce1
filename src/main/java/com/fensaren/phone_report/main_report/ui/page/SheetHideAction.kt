/*
 * Hides the modal bottom sheet in the given coroutine scope, since hide() suspends while the sheet
 * animates; the body matches DismissSheetAction.
 */
package com.fensaren.phone_report.main_report.ui.page

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterialApi::class)
class SheetHideAction(
    val scope: CoroutineScope,
    val sheetState: ModalBottomSheetState
) : () -> Unit {

    override fun invoke() {
        scope.launch {
            sheetState.hide()
        }
    }
}

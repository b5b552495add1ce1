/*
 * Closes the bottom sheet without touching any view model state, by launching HideSheetCoroutine
 * on the supplied scope so the caller never suspends.
 */
package com.fensaren.phone_order.parent_order_detail.ui.page

import androidx.compose.material.ModalBottomSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CloseSheetHandler(
    private val scope: CoroutineScope,
    private val sheetState: ModalBottomSheetState
) : Function0<Unit> {
    override fun invoke() {
        scope.launch {
            HideSheetCoroutine(sheetState)
        }
    }
}

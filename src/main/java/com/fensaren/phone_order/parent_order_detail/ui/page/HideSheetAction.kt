/*
 * A no-argument callback that closes the bottom sheet and leaves view model state alone.
 */
package com.fensaren.phone_order.parent_order_detail.ui.page

import androidx.compose.material.ModalBottomSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class HideSheetAction(private val scope: CoroutineScope, private val sheetState: ModalBottomSheetState): () -> Unit {
    override fun invoke() {
        // This is launched because hide suspends, so invoke returns at once.
        scope.launch {
            HideSheetActionCoroutine(sheetState)
        }
    }
}

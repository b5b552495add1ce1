/*
 * A click callback that closes the bottom sheet and changes nothing else.
 */
package com.fensaren.phone_order.parent_order_detail.ui.page

import androidx.compose.material.ModalBottomSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class HideSheetClick(private val scope: CoroutineScope, private val sheetState: ModalBottomSheetState): () -> Unit {
    override fun invoke() {
        // Because hide suspends, it runs in a launched coroutine and invoke does not wait for it.
        scope.launch {
            HideSheetCoroutine(sheetState)
        }
    }
}

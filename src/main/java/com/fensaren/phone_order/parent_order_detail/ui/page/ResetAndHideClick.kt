/*
 * A click callback that resets the view model's order sheet and then starts closing the bottom
 * sheet.
 */
package com.fensaren.phone_order.parent_order_detail.ui.page

import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_order.parent_order_detail.view_model.ParentOrderDetailViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ResetAndHideClick(
    private val viewModel: ParentOrderDetailViewModel,
    private val scope: CoroutineScope,
    private val sheetState: ModalBottomSheetState
): () -> Unit {
    override fun invoke() {
        viewModel.resetOrderSheet()
        // Because hide suspends, it is launched in the scope, and the reset above has already run
        // by then.
        scope.launch {
            ResetAndHideCoroutine(sheetState)
        }
    }
}

/*
 * Cancels the order through the view model, then closes the bottom sheet in a coroutine on the
 * supplied scope.
 */
package com.fensaren.phone_order.parent_order_detail.ui.page

import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_order.parent_order_detail.view_model.ParentOrderDetailViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CancelOrderHandler(
    private val viewModel: ParentOrderDetailViewModel,
    private val scope: CoroutineScope,
    private val sheetState: ModalBottomSheetState
) : Function0<Unit> {
    override fun invoke() {
        // This runs before the launch, so the cancellation does not wait for the sheet animation.
        viewModel.cancelOrder()
        scope.launch {
            hideSheetAfterCoroutine(sheetState)
        }
    }
}

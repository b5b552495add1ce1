/*
 * Acts as a no-argument click callback that swaps the cancel dialog for the bottom sheet showing
 * the cancel-order form.
 */
package com.fensaren.phone_order.parent_order_detail.ui.page

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.MutableState
import com.fensaren.phone_common.order.view.OrderSheetType
import com.fensaren.phone_order.parent_order_detail.view_model.ParentOrderDetailViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CancelOrderClick(
    private val viewModel: ParentOrderDetailViewModel,
    private val scope: CoroutineScope,
    private val orderSheetType: MutableState<OrderSheetType>,
    private val sheetState: ModalBottomSheetState
): () -> Unit {
    override fun invoke() {
        viewModel.cancelDialogState.value = false
        // This runs before the sheet is asked to open, so the sheet already has the cancel-order
        // type when it opens.
        setOrderSheetType(orderSheetType, OrderSheetType.CancelOrder)
        scope.launch {
            ExpandSheetCoroutine(sheetState)
        }
    }
}

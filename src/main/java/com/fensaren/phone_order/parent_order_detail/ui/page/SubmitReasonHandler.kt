/*
 * Moves the refund flow from entering a reason to choosing a refund method: the reason is stored
 * in the view model, the shared sheet type becomes RefundMethod, and a coroutine on the supplied
 * scope launches ShowSheetCoroutine.
 */
package com.fensaren.phone_order.parent_order_detail.ui.page

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.MutableState
import com.fensaren.phone_common.order.view.OrderSheetType
import com.fensaren.phone_order.parent_order_detail.view_model.ParentOrderDetailViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SubmitReasonHandler(
    private val viewModel: ParentOrderDetailViewModel,
    private val scope: CoroutineScope,
    private val sheetType: MutableState<OrderSheetType>,
    private val sheetState: ModalBottomSheetState
) : Function3<String, String, String, Unit> {
    override fun invoke(
        selectedReasonType: String,
        otherReason: String,
        ignored: String
    ) {
        viewModel.saveRefundReason(selectedReasonType, otherReason)
        // This is set after the reason is saved and before the show coroutine is launched.
        setSheetType(sheetType, OrderSheetType.RefundMethod)
        scope.launch {
            ShowSheetCoroutine(sheetState)
        }
    }
}

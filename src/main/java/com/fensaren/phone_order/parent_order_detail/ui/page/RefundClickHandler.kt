/*
 * Handles a tap on refund. A user holding the refund permission gets the shared sheet switched to
 * the refund content and shown in a coroutine. Anyone else, including a missing user, gets the
 * permission dialog.
 */
package com.fensaren.phone_order.parent_order_detail.ui.page

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.MutableState
import com.fensaren.phone_common.order.view.OrderSheetType
import com.fensaren.phone_order.parent_order_detail.view_model.ParentOrderDetailViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class RefundClickHandler(
    private val viewModel: ParentOrderDetailViewModel,
    private val scope: CoroutineScope,
    private val sheetType: MutableState<OrderSheetType>,
    private val sheetState: ModalBottomSheetState
) : () -> Unit {
    override fun invoke() {
        val hasRefundPermission = viewModel.currentUser()?.permissions?.contains("refund") == true
        if (hasRefundPermission) {
            // Set before the launch so the sheet opens on the refund content.
            sheetType.value = OrderSheetType.Refund
            scope.launch {
                RefundSheetSuspendAction(sheetState)
            }
        } else {
            viewModel.setPermissionDialogVisible(true)
        }
    }
}

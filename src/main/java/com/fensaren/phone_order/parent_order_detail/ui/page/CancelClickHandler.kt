/*
 * Handles a tap on cancel for an unpaid parent order. A user without cancel_order gets the
 * permission dialog. A split-checkout order raises the view model's split-checkout flag. Any other
 * order switches the shared sheet to the cancel content and shows it in a coroutine.
 */
package com.fensaren.phone_order.parent_order_detail.ui.page

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.MutableState
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.phone_common.order.view.OrderSheetType
import com.fensaren.phone_order.parent_order_detail.view_model.ParentOrderDetailViewModel
import ext.isSplitCheckout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CancelClickHandler(
    private val viewModel: ParentOrderDetailViewModel,
    private val model: PhoneParentOrderDetailModel,
    private val scope: CoroutineScope,
    private val sheetType: MutableState<OrderSheetType>,
    private val sheetState: ModalBottomSheetState
) : () -> Unit {
    override fun invoke() {
        // A null user or null permission list counts as no permission, because only an explicit
        // true passes this comparison.
        val hasCancelPermission = viewModel.currentUser()?.permissions?.contains("cancel_order") == true
        if (hasCancelPermission) {
            if (model.flag?.is_split_checkout.isSplitCheckout()) {
                viewModel.splitCheckoutVisible.value = true
            } else {
                // Set before the launch so the sheet opens on the cancel content.
                sheetType.value = OrderSheetType.CancelOrder
                scope.launch {
                    CancelSheetSuspendAction(sheetState)
                }
            }
        } else {
            viewModel.setPermissionDialogVisible(true)
        }
    }
}

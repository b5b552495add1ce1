/*
 * Handles a tap on checkout for an unpaid parent order. Unless the shop's service method is
 * pay_first_eat_later, checkout is blocked while any sub-order is unconfirmed. After that, the
 * check_out permission is checked, and checkout opens in-process in local mode or through the
 * activity otherwise.
 */
package com.fensaren.phone_order.parent_order_detail.ui.page

import android.app.Activity
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.phone_order.parent_order_detail.view_model.ParentOrderDetailViewModel
import navigation.CheckoutRouter

class CheckoutClickHandler(
    private val viewModel: ParentOrderDetailViewModel,
    private val model: PhoneParentOrderDetailModel,
    private val activity: Activity
) : () -> Unit {
    override fun invoke() {
        val serviceMethod = viewModel.shopSetting.value?.setting?.service_method
        // Unless the shop takes payment first, every sub-order must be confirmed before checkout
        if (serviceMethod != "pay_first_eat_later") {
            // A null sub-order list makes this false, so checkout is blocked, while an empty list
            // passes because all over no items is true.
            val allConfirmed = model.sub_order_list?.all { it.status != "UNCONFIRMED" } == true
            if (!allConfirmed) {
                viewModel.setCheckoutBlocked(true)
                return
            }
        }
        val hasCheckoutPermission = viewModel.currentUser()?.permissions?.contains("check_out") == true
        if (hasCheckoutPermission) {
            val orderId = model.id.orEmpty()
            if (viewModel.isLocalMode()) {
                CheckoutRouter.openCheckout(orderId)
            } else {
                CheckoutRouter.launch(activity, orderId)
            }
        } else {
            viewModel.setPermissionDialogVisible(true)
        }
    }
}

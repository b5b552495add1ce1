/*
 * Click handler that hides the split-checkout dialog by clearing the view model's
 * splitCheckoutVisible flag.
 */
package com.fensaren.phone_order.parent_order_detail.ui.page

import com.fensaren.phone_order.parent_order_detail.view_model.ParentOrderDetailViewModel

class CloseSplitCheckoutDialog(private val viewModel: ParentOrderDetailViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.splitCheckoutVisible.value = false
    }
}

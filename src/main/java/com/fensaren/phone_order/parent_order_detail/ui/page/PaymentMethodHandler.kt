/*
 * Applies a chosen payment channel: it starts closing the payment bottom sheet in a coroutine and
 * passes the selection to the view model.
 */
package com.fensaren.phone_order.parent_order_detail.ui.page

import androidx.compose.material.ModalBottomSheetState
import com.fensaren.data.shop.model.PhonePayChannelListModel
import com.fensaren.phone_order.parent_order_detail.view_model.ParentOrderDetailViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PaymentMethodHandler(
    private val scope: CoroutineScope,
    private val viewModel: ParentOrderDetailViewModel,
    private val sheetState: ModalBottomSheetState,
) : Function1<PhonePayChannelListModel, Unit> {
    override fun invoke(paymentMethod: PhonePayChannelListModel) {
        scope.launch {
            hidePaymentSheetCoroutine(sheetState)
        }
        // launch only schedules the hide, so the choice reaches the view model without waiting for
        // the sheet to close.
        viewModel.choosePaymentMethod(paymentMethod)
    }
}

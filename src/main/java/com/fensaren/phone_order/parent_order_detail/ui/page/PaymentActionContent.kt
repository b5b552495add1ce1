/*
 * Chooses the payment action from the parent order's status. A paid order gets a refund button,
 * and an unpaid order not paid online gets a button pair for cancel and checkout. Any other
 * status, an unpaid online order or a null model renders nothing. Each handler gets the shared
 * scope and sheet state, so they all open the same bottom sheet.
 */
package com.fensaren.phone_order.parent_order_detail.ui.page

import actions.RefundButton
import actions.UnpaidButton
import android.app.Activity
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.phone_common.order.view.OrderSheetType
import com.fensaren.phone_order.parent_order_detail.view_model.ParentOrderDetailViewModel
import kotlinx.coroutines.CoroutineScope

class PaymentActionContent(
    private val model: PhoneParentOrderDetailModel?,
    private val viewModel: ParentOrderDetailViewModel,
    private val scope: CoroutineScope,
    private val sheetType: MutableState<OrderSheetType>,
    private val sheetState: ModalBottomSheetState,
    private val activity: Activity
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        when {
            model?.status == "PAID" -> {
                RefundButton(RefundClickHandler(viewModel, scope, sheetType, sheetState))
            }

            // A null payment also passes this check, because a null method is not equal to online.
            model?.status == "UNPAID" && model.payment?.payment_method != "online" -> {
                UnpaidButton(
                    payableAmount = model.payment?.offline_payment?.payable_amount ?: 0L,
                    onCancel = CancelClickHandler(viewModel, model, scope, sheetType, sheetState),
                    onCheckout = CheckoutClickHandler(viewModel, model, activity)
                )
            }
        }
    }
}

/*
 * Opens the refund bottom sheet: it switches the shared sheet type to Refund, then shows the sheet
 * from a coroutine on the supplied scope.
 */
package com.fensaren.phone_order.parent_order_detail.ui.page

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.MutableState
import com.fensaren.phone_common.order.view.OrderSheetType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class RefundHandler(
    private val scope: CoroutineScope,
    private val sheetType: MutableState<OrderSheetType>,
    private val sheetState: ModalBottomSheetState
) : Function0<Unit> {
    override fun invoke() {
        // The type is written before the show coroutine is launched.
        setSheetType(sheetType, OrderSheetType.Refund)
        scope.launch {
            showRefundSheetCoroutine(sheetState)
        }
    }
}

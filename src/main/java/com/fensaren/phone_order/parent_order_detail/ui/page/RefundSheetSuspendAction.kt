/*
 * Suspends while the given bottom sheet is shown, for the refund flow.
 */
package com.fensaren.phone_order.parent_order_detail.ui.page

import androidx.compose.material.ModalBottomSheetState
import bottomsheet.showSheet

suspend fun RefundSheetSuspendAction(sheetState: ModalBottomSheetState) {
    sheetState.showSheet()
}

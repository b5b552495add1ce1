package com.fensaren.phone_order.parent_order_detail.ui.page

import androidx.compose.material.ModalBottomSheetState
import bottomsheet.showSheet

/**
 * Same body as ShowSheetCoroutine; RefundHandler calls it for the Refund sheet.
 */
suspend fun showRefundSheetCoroutine(sheetState: ModalBottomSheetState) {
    sheetState.showSheet()
}

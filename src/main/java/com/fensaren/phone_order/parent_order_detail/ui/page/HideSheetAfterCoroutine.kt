/*
 * Suspends while the bottom sheet hides; CancelOrderHandler launches it after cancelling the
 * order.
 */
package com.fensaren.phone_order.parent_order_detail.ui.page

import androidx.compose.material.ModalBottomSheetState

suspend fun hideSheetAfterCoroutine(sheetState: ModalBottomSheetState) {
    sheetState.hide()
}

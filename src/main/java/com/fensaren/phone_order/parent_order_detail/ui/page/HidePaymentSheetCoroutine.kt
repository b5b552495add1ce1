/*
 * Suspends while the bottom sheet hides; PaymentMethodHandler launches it after a payment choice.
 */
package com.fensaren.phone_order.parent_order_detail.ui.page

import androidx.compose.material.ModalBottomSheetState

suspend fun hidePaymentSheetCoroutine(sheetState: ModalBottomSheetState) {
    sheetState.hide()
}

/*
 * Suspends until the bottom sheet finishes hiding, so call it from a coroutine.
 */
package com.fensaren.phone_order.parent_order_detail.ui.page

import androidx.compose.material.ModalBottomSheetState

suspend fun ClearAndHideCoroutine(sheetState: ModalBottomSheetState) {
    sheetState.hide()
}

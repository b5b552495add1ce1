/*
 * Suspends while the bottom sheet hides, so call it from a coroutine.
 */
package com.fensaren.phone_order.parent_order_detail.ui.page

import androidx.compose.material.ModalBottomSheetState

suspend fun ReasonSubmitHideCoroutine(sheetState: ModalBottomSheetState) {
    sheetState.hide()
}

/*
 * Hides the bottom sheet and suspends until that finishes.
 */
package com.fensaren.phone_order.parent_order_detail.ui.page

import androidx.compose.material.ModalBottomSheetState

suspend fun HideSheetCoroutine(sheetState: ModalBottomSheetState) {
    sheetState.hide()
}

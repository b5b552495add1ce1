package com.fensaren.phone_order.parent_order_detail.ui.page

import androidx.compose.material.ModalBottomSheetState

/**
 * Suspends until hidden; a cancelled scope stops the animation early.
 */
suspend fun hideSheetCoroutine(sheetState: ModalBottomSheetState) {
    sheetState.hide()
}

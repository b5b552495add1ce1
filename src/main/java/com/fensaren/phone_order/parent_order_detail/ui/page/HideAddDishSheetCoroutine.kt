/*
 * Suspends while the Material bottom sheet hides; AddDishHandler launches it after adding a dish.
 */
package com.fensaren.phone_order.parent_order_detail.ui.page

import androidx.compose.material.ModalBottomSheetState

suspend fun hideAddDishSheetCoroutine(sheetState: ModalBottomSheetState) {
    sheetState.hide()
}

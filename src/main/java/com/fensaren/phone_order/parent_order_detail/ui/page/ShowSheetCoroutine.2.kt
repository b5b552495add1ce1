package com.fensaren.phone_order.parent_order_detail.ui.page

import androidx.compose.material.ModalBottomSheetState
import bottomsheet.showSheet

/**
 * Must run in a coroutine; SubmitReasonHandler launches it in its scope.
 */
suspend fun showSheetCoroutine(sheetState: ModalBottomSheetState) {
    sheetState.showSheet()
}

package com.fensaren.phone_order.parent_order_detail.ui.page

import androidx.compose.material.ModalBottomSheetState
import bottomsheet.showSheet

/**
 * Suspends for as long as showSheet does, so it must run inside a coroutine.
 */
suspend fun ExpandSheetCoroutine(sheetState: ModalBottomSheetState) {
    sheetState.showSheet()
}

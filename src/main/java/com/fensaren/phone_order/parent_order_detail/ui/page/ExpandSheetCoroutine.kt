package com.fensaren.phone_order.parent_order_detail.ui.page

import androidx.compose.material.ModalBottomSheetState
import sheet.expandSheet

/**
 * Suspends for as long as expandSheet does, so it must run inside a coroutine.
 */
suspend fun ExpandSheetCoroutine(sheetState: ModalBottomSheetState) {
    expandSheet(sheetState)
}

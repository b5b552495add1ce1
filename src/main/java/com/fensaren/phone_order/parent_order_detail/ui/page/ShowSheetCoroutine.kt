package com.fensaren.phone_order.parent_order_detail.ui.page

import androidx.compose.material.ModalBottomSheetState
import sheet.expandSheet

suspend fun ShowSheetCoroutine(sheetState: ModalBottomSheetState) {
    // Suspends for as long as expandSheet does, so it must run inside a coroutine.
    expandSheet(sheetState)
}

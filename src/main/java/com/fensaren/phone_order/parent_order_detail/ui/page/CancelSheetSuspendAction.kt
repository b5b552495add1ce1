/*
 * Suspends while the given bottom sheet is shown, for the cancel flow.
 */
package com.fensaren.phone_order.parent_order_detail.ui.page

import androidx.compose.material.ModalBottomSheetState
import bottomsheet.showSheet

suspend fun CancelSheetSuspendAction(sheetState: ModalBottomSheetState) {
    sheetState.showSheet()
}

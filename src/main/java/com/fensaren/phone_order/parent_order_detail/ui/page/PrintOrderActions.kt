package com.fensaren.phone_order.parent_order_detail.ui.page

import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_order.parent_order_detail.view_model.ParentOrderDetailViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import printer.PrinterHelper

/** Prints the order's bill and closes the print sheet. */
class PrintOrderAction(
    private val viewModel: ParentOrderDetailViewModel,
    private val scope: CoroutineScope,
    private val sheetState: ModalBottomSheetState,
) : () -> Unit {
    override fun invoke() {
        viewModel.printOrder()
        scope.launch { HideSheetCoroutine(sheetState) }
    }
}

/** Leaves printing for the printer connection pages and closes the print sheet. */
class PrintOrderCancel(
    private val viewModel: ParentOrderDetailViewModel,
    private val scope: CoroutineScope,
    private val sheetState: ModalBottomSheetState,
) : () -> Unit {
    override fun invoke() {
        viewModel.printerNotConnectedVisible().value = false
        PrinterHelper.toConnect()
        scope.launch { HideSheetCoroutine(sheetState) }
    }
}

package com.fensaren.phone_order.parent_order_detail.ui.page

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.MutableState

import com.fensaren.phone_common.order.view.OrderSheetType

import bottomsheet.showSheet

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PrintOrderClickHandler(
  private val scope: CoroutineScope,
  private val sheetType: MutableState<OrderSheetType>,
  private val sheet: ModalBottomSheetState
) : () -> Unit {
  /**
   * The sheet type is set to PrintOrder before the sheet is shown, and the show runs as a
   * coroutine in scope.
   */
  override fun invoke() {
    setOrderSheetType(sheetType, OrderSheetType.PrintOrder)
    scope.launch { sheet.showSheet() }
  }
}

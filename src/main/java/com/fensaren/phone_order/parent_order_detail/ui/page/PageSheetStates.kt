package com.fensaren.phone_order.parent_order_detail.ui.page

import androidx.compose.runtime.MutableState
import com.fensaren.phone_common.order.view.OrderSheetType

/** The sheet the page shows next. */
fun setSheetType(sheetType: MutableState<OrderSheetType>, type: OrderSheetType) {
    sheetType.value = type
}

fun setOrderSheetType(sheetType: MutableState<OrderSheetType>, type: OrderSheetType) = setSheetType(sheetType, type)

fun setToastVisible(toastVisible: MutableState<Boolean>, visible: Boolean) {
    toastVisible.value = visible
}

/** The content type of the list's sub-order rows. */
object SubOrderContentType

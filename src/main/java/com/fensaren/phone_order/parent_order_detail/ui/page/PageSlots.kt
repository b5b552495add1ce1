package com.fensaren.phone_order.parent_order_detail.ui.page

import android.app.Activity
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.phone_common.order.view.OrderSheetType
import com.fensaren.phone_order.parent_order_detail.view_model.ParentOrderDetailViewModel
import kotlinx.coroutines.CoroutineScope

/** The page's top bar: the order's status, back, and print while the order can be worked on. */
@Composable
fun TopBarContent(
    orderDetail: PhoneParentOrderDetailModel?,
    onBack: () -> Unit,
    isOrderOperable: Boolean,
    coroutineScope: CoroutineScope,
    sheetType: MutableState<OrderSheetType>,
    sheetState: ModalBottomSheetState,
) = StatusChipContent(orderDetail, onBack, isOrderOperable, coroutineScope, sheetType, sheetState)()

/** The page's bottom bar: refund a paid order, cancel or check out an unpaid one. */
@Composable
fun BottomBarContent(
    orderDetail: PhoneParentOrderDetailModel?,
    viewModel: ParentOrderDetailViewModel,
    coroutineScope: CoroutineScope,
    sheetType: MutableState<OrderSheetType>,
    sheetState: ModalBottomSheetState,
    activity: Activity,
) = PaymentActionContent(orderDetail, viewModel, coroutineScope, sheetType, sheetState, activity)()

/** The page's list: table, sub-orders, fare, payments and times. */
@Composable
fun LazyColumnContent(
    orderDetail: PhoneParentOrderDetailModel?,
    viewModel: ParentOrderDetailViewModel,
    coroutineScope: CoroutineScope,
    sheetType: MutableState<OrderSheetType>,
    sheetState: ModalBottomSheetState,
    padding: PaddingValues,
) = CompletedOrderColumn(orderDetail, viewModel, coroutineScope, sheetType, sheetState).LazyColumnContent(padding)

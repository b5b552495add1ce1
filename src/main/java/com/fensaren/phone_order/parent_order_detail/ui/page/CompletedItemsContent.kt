/*
 * Renders one sub-order row of a lazy list by taking the entry at the given index from the shared
 * items list. Tapping a dish does something only when four conditions all hold: the parent order
 * is UNPAID, it is paid offline, and the dish is normal and open-priced. In that case the dish is
 * stored in the view model, the shared sheet type is switched to the open-price editor, and the
 * bottom sheet is shown. Tapping the row opens that sub-order's detail by its id.
 */
package com.fensaren.phone_order.parent_order_detail.ui.page

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import bottomsheet.showSheet
import orderui.SubOrderItem
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.data.order.model.detail.PhoneSubOrderDetailModel
import com.fensaren.phone_common.order.view.OrderSheetType
import com.fensaren.phone_order.parent_order_detail.view_model.ParentOrderDetailViewModel
import suborder.SubOrderTitles
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import navigation.Navigator

/**
 * 已完成订单项内容。
 *
 * 显示子订单项，包含子订单标题、菜品列表等信息。
 * 支持点击打开子订单详情，以及时价菜品修改。
 */
class CompletedItemsContent(
    private val items: List<Any?>,
    private val order: PhoneParentOrderDetailModel,
    private val viewModel: ParentOrderDetailViewModel,
    private val dishOperateScope: CoroutineScope,
    private val sheetType: MutableState<OrderSheetType>,
    private val dishOperateState: ModalBottomSheetState,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The item at this index must be a PhoneSubOrderDetailModel, or the cast throws.
        val subOrder = items[index] as PhoneSubOrderDetailModel
        val title = SubOrderTitles.titleOf(subOrder)
        SubOrderItem(
            title,
            subOrder.create_at,
            subOrder.type,
            subOrder.dishes_item_info?.items,
            onDishClick = { dish ->
                // 只有未支付状态且菜品正常、线下支付、时价菜才可操作
                if (order.status == "UNPAID" &&
                    dish.status == "normal" &&
                    order.payment?.payment_method == "offline" &&
                    dish.is_open_price == true
                ) {
                    // The selection and sheet type are set before the sheet is shown, so the sheet
                    // appears already in open-price mode for this dish.
                    viewModel.selectDish(dish)
                    sheetType.value = OrderSheetType.OpenPriceModify
                    // The sheet is shown from a coroutine on dishOperateScope, because the click
                    // handler itself does not run in a coroutine.
                    dishOperateScope.launch {
                        dishOperateState.showSheet()
                    }
                }
            },
            onItemClick = {
                // 点击子订单打开详情
                val subOrderId = subOrder.id ?: ""
                Navigator.openSubOrder(subOrderId)
            },
        )
    }
}

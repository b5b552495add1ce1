/*
 * Composable app bar for the parent order detail page. Its title is the formatted order status,
 * its back action runs the supplied onClick, and its trailing slot holds the print action.
 */
package com.fensaren.phone_order.parent_order_detail.ui.page

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.phone_common.order.view.OrderSheetType
import kotlinx.coroutines.CoroutineScope
import status.formatOrderStatus
import widget.CommonAppBar

class StatusChipContent(
    private val model: PhoneParentOrderDetailModel?,
    private val onClick: () -> Unit,
    private val printable: Boolean,
    private val scope: CoroutineScope,
    private val sheetType: MutableState<OrderSheetType>,
    private val sheetState: ModalBottomSheetState
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        CommonAppBar(
            text = formatOrderStatus(model?.status),
            onBack = onClick,
            trailing = { ParentOrderPrintButtonContent(printable, scope, sheetType, sheetState)() },
            elevation = 1.dp
        )
    }
}

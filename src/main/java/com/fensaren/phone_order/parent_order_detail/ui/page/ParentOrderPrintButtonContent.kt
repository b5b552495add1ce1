/*
 * Composable app-bar action that shows a clickable print label only when the order is printable.
 * The click goes to a PrintOrderClickHandler built with the same coroutine scope, sheet-type state
 * and sheet state as the other order handlers, so they all drive one bottom sheet.
 */
package com.fensaren.phone_order.parent_order_detail.ui.page

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.fensaren.phone_common.order.view.OrderSheetType
import com.fensaren.phone_order.R
import kotlinx.coroutines.CoroutineScope
import modifiers.appClickable
import theme.appBarActionColor
import theme.appBarActionTextStyle

class ParentOrderPrintButtonContent(
    private val printable: Boolean,
    private val scope: CoroutineScope,
    private val sheetType: MutableState<OrderSheetType>,
    private val sheetState: ModalBottomSheetState
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // When false, nothing is emitted and the trailing slot stays empty.
        if (printable) {
            Text(
                modifier = Modifier.appClickable(onClick = PrintOrderClickHandler(scope, sheetType, sheetState)),
                text = stringResource(R.string.order_dish_print),
                style = appBarActionTextStyle().copy(color = appBarActionColor())
            )
        }
    }
}

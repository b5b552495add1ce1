/*
 * Draws an online order's summary as one column: a heading made of its status and pick-up code,
 * one SubOrderItem card for each sub-order in list order, then a row with the currency and the
 * order total. The cards get SubOrderTitles' title and keep their default no-op click handlers.
 */
package orderui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.project_common.utils.PriceFormatter
import status.formatOrderStatus
import suborder.SubOrderTitles
import theme.TitleStyle

/** An online order's status and pick-up code, its dishes and its total. */
@Composable
fun OrderDishes(order: PhoneParentOrderDetailModel, modifier: Modifier = Modifier) {
    Column(modifier, verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // The status goes through formatOrderStatus; a null pick-up code leaves just "#" after the
        // separator.
        Text("${formatOrderStatus(order.status)} · #${order.pick_up_code.orEmpty()}", style = TitleStyle)
        order.sub_order_list.orEmpty().forEach {
            // Only the sub-order's title, creation time, type and dish items are passed on.
            SubOrderItem(SubOrderTitles.titleOf(it), it.create_at, it.type, it.dishes_item_info?.items)
        }
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
            // The currency symbol sits on the left and takes the free width, and the formatted
            // total sits on the right.
            Text(PriceFormatter.currency(), Modifier.weight(1f), style = TitleStyle)
            Text(PriceFormatter.formatPrice(order.fare?.order_total), style = TitleStyle)
        }
    }
}

/*
 * Draws one sub-order as a white card: a title, a caption joining the time and the type, then one
 * row per dish. Each dish row shows the quantity and name, a caption of the chosen SKU and extras,
 * and the subtotal on the right. The card and each dish row report taps through separate
 * callbacks, and a dish that is not "normal" is struck through.
 */
package orderui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.fensaren.data.order.model.detail.DishItem
import com.fensaren.project_common.utils.PriceFormatter
import modifiers.appClickable
import theme.BodyStyle
import theme.CaptionTextStyle
import theme.TitleStyle
import time.TimeUtils

/** One sub-order's card: its title and time, then each dish with its quantity, SKU and choices, and price. */
@Composable
fun SubOrderItem(
    title: String,
    createAt: Long?,
    type: String?,
    items: List<DishItem>?,
    onDishClick: (DishItem) -> Unit = {},
    onItemClick: () -> Unit = {},
) {
    // Background and click handling come before the padding, so the whole card, its padding
    // included, is white and responds to taps.
    Column(Modifier.fillMaxWidth().background(Color.White).appClickable(onItemClick).padding(16.dp)) {
        Text(title, style = TitleStyle)
        // Absent parts are dropped before joining: with both parts present the line reads "time ·
        // type", with only the type it is just the type, and with neither it is empty.
        Text(
            listOfNotNull(createAt?.let { TimeUtils.format(it, "yyyy-MM-dd HH:mm") }, type).joinToString(" · "),
            style = CaptionTextStyle,
        )
        items.orEmpty().forEach { dish ->
            val returned = dish.status != "normal"
            val style = if (returned) BodyStyle.copy(textDecoration = TextDecoration.LineThrough) else BodyStyle
            // The dish row's tap is handled separately from the card's. Its top padding sits
            // inside the clickable area.
            Row(Modifier.fillMaxWidth().appClickable { onDishClick(dish) }.padding(top = 8.dp)) {
                Column(Modifier.weight(1f)) {
                    Text("${dish.quantity} x ${dish.spu_name.orEmpty()}", style = style)
                    // The SKU name is kept unless it is null or blank, then the names of every
                    // value in the extra needings and then the options follow, with null names
                    // dropped. For example, SKU "Large" plus an option value "Less ice" gives
                    // "Large, Less ice".
                    val choices = listOfNotNull(dish.sku_name?.ifBlank { null }) +
                        (dish.extra_needing_list.orEmpty() + dish.extra_option_list.orEmpty()).flatMap { it.values }.mapNotNull { it.name }
                    if (choices.isNotEmpty()) Text(choices.joinToString(", "), style = CaptionTextStyle)
                }
                // The price uses the same style as the name, so a returned dish's subtotal is
                // struck through as well.
                Text(PriceFormatter.formatPrice(dish.fare?.sub_total), style = style)
            }
        }
    }
}

/*
 * Draws one row of an order's dish list: the dish name over its SKU and extras and an optional
 * status line, with the quantity and subtotal on the right. The whole row is a tap target for
 * onDishClick, and the status both picks the caption and decides whether the name is struck
 * through.
 */
package dish

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.fensaren.data.order.model.detail.DishItem as DishItemModel
import com.fensaren.phone_table.R
import com.fensaren.project_common.utils.PriceFormatter
import modifiers.appClickable
import theme.AppColors
import theme.AppTextStyles

/** One ordered dish: name, spec and extras, quantity and amount; a returned, cancelled or paid dish says so. */
@Composable
fun DishItem(horizontalPadding: PaddingValues, isLast: Boolean, dish: DishItemModel, onDishClick: () -> Unit) {
    // Only these three status strings get a caption; any other status, or none, leaves status null
    // and shows no status line.
    val status = when (dish.status) {
        "food_back" -> R.string.table_dish_returned
        "canceled" -> R.string.table_dish_cancelled
        "paid" -> R.string.table_dish_paid
        else -> null
    }
    // The order is SKU name, then needings, then options, so SKU "Large" with a needing "Ice" of
    // quantity 2 gives "Large, Ice x2". Only a blank SKU name can be dropped by the filter, since
    // every extra entry contains " x".
    val details = (listOfNotNull(dish.sku_name) + (dish.extra_needing_list.orEmpty() + dish.extra_option_list.orEmpty())
        .flatMap { it.values }.map { "${it.name} x${it.quantity}" }).filter { it.isNotBlank() }.joinToString(", ")
    // The last row gets 16dp below instead of 12dp.
    Row(
        Modifier.fillMaxWidth().appClickable(onDishClick).padding(horizontalPadding)
            .padding(top = 12.dp, bottom = if (isLast) 16.dp else 12.dp),
    ) {
        Column(Modifier.weight(1f)) {
            // Returned and cancelled dishes are struck through; a paid dish keeps a plain name.
            Text(
                dish.spu_name.orEmpty(),
                style = AppTextStyles.label().copy(textDecoration = if (status != null && dish.status != "paid") TextDecoration.LineThrough else null),
            )
            if (details.isNotEmpty()) Text(details, style = AppTextStyles.caption())
            status?.let { Text(stringResource(it), style = AppTextStyles.caption().copy(color = AppColors.warning())) }
        }
        Text("x${dish.quantity}", style = AppTextStyles.body(), modifier = Modifier.padding(horizontal = 16.dp))
        Text(PriceFormatter.format(dish.fare?.sub_total), style = AppTextStyles.body())
    }
}

/*
 * Shows a dish's name, a text field holding its price and a confirm button that passes the edited
 * price back through action2.
 */
package widget

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.data.order.model.detail.DishItem
import com.fensaren.phone_order.R
import com.fensaren.project_common.utils.PriceFormatter
import theme.TitleStyle

/** Sets an open-price dish's price; [action2] gets the dish id, the price in cents and the weight (none here). */
object OpenPriceSheet {
    @Composable
    fun Show(openDishId: Long, dish: DishItem?, action2: (String, Long?, Number?) -> Unit) {
        // With no dish nothing is drawn, so the sheet stays blank until a dish is passed in.
        if (dish == null) return
        // The field text starts from the dish's sale price and is kept across recompositions. A
        // different openDishId resets it to the new dish's price, while the same id keeps the
        // user's edits.
        val price = remember(openDishId) { mutableStateOf(PriceFormatter.toCurrency(dish.fare?.sale_price, fixed = false)) }
        Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(dish.spu_name.orEmpty(), style = TitleStyle)
            OutlinedTextField(price.value, { price.value = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.order_open_price)) })
            AppButton(stringResource(R.string.common_confirm), Modifier.fillMaxWidth()) {
                // The field text is parsed back into an amount only on confirm. The weight
                // argument is always null from this sheet.
                action2(dish.id, PriceFormatter.parseAmount(price.value), null)
            }
        }
    }
}

/*
 * Provides the confirm-order screen's pieces: the order-type bar, the bottom total with submit,
 * the no-table hint, a cart line and the remark dialog. The first two look up
 * ConfirmOrderViewModel through viewModel(), so both get the same instance from the nearest
 * ViewModelStoreOwner. They read its state and write the order type or call submit directly. The
 * cart line and the dialog take plain values and callbacks, so the caller decides what a tap or a
 * confirmed remark does.
 */
package component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.Divider
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_order.R
import com.fensaren.phone_order.confirm_order.view_model.ConfirmDishModel
import com.fensaren.phone_order.confirm_order.view_model.ConfirmOrderViewModel
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel
import com.fensaren.project_common.utils.PriceFormatter
import modifiers.appClickable
import theme.BodyStyle
import theme.CaptionTextStyle
import theme.CardShape
import theme.DividerColor
import theme.LabelTextStyle
import theme.PrimaryColor
import theme.SurfaceColor
import theme.TextSecondary
import theme.TextWarning
import theme.TitleStyle
import widget.AppButton
import widget.BottomContainer

/** The table and the order type under the confirm page's title. */
@Composable
fun AppBarAction() {
    // Resolved from the nearest owner, the same instance BottomAction gets.
    val viewModel = viewModel<ConfirmOrderViewModel>()
    Row(
        Modifier.fillMaxWidth().background(SurfaceColor).padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight pushes the two type chips to the end of the row.
        Text(viewModel.infoText().value, style = TitleStyle, modifier = Modifier.weight(1f))
        listOf(
            PlaceOrderViewModel.ORDER_TYPE_IN_STORE to R.string.order_type_in_store,
            PlaceOrderViewModel.ORDER_TYPE_TAKE_AWAY to R.string.confirm_order_takeaway,
        ).forEach { (type, name) ->
            val selected = viewModel.orderType().value == type
            // The selected chip is filled with PrimaryColor and has white text; the other is
            // outlined in colour on the surface background.
            Text(
                stringResource(name),
                style = LabelTextStyle.copy(color = if (selected) Color.White else PrimaryColor),
                modifier = Modifier.background(if (selected) PrimaryColor else SurfaceColor, CardShape)
                    .appClickable { viewModel.orderType().value = type }.padding(horizontal = 12.dp, vertical = 6.dp),
            )
        }
    }
}

/** The total and the submit button. */
@Composable
fun BottomAction() {
    val viewModel = viewModel<ConfirmOrderViewModel>()
    BottomContainer {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // total() is in cents, e.g. 1250 with two decimal places shows "12.50".
            Text(PriceFormatter.format(viewModel.total()), style = TitleStyle, modifier = Modifier.weight(1f))
            AppButton(text = stringResource(R.string.confirm_order), modifier = Modifier.width(160.dp)) { viewModel.submit() }
        }
    }
}

/** Shown when the order has no table: it is placed without one. */
@Composable
fun InfoMissingHint() {
    Text(
        stringResource(R.string.confirm_order_no_table),
        style = BodyStyle.copy(color = TextWarning),
        modifier = Modifier.fillMaxWidth().background(Color(0xFFFFF8E1)).padding(horizontal = 16.dp, vertical = 8.dp),
    )
}

/** A cart line: name, choices, remark, quantity and amount; a tap edits its remark. */
@Composable
fun ShoppingCarDishesItem(itemPadding: PaddingValues, shoppingCarDishes: ConfirmDishModel, onClick: () -> Unit) {
    val car = shoppingCarDishes.carDishes
    // appClickable comes before padding, so the padded area also takes taps.
    Column(Modifier.fillMaxWidth().appClickable(onClick).padding(itemPadding)) {
        Row(Modifier.padding(vertical = 12.dp), verticalAlignment = Alignment.Top) {
            Column(Modifier.weight(1f)) {
                Text(shoppingCarDishes.name, style = LabelTextStyle)
                // Labels join with ", " and are skipped when the list is empty, so no blank line
                // shows.
                if (shoppingCarDishes.labels.isNotEmpty()) {
                    Text(shoppingCarDishes.labels.joinToString(", "), style = CaptionTextStyle)
                }
                // Both null and empty remarks are skipped.
                shoppingCarDishes.remark?.takeIf { it.isNotEmpty() }?.let {
                    Text(it, style = CaptionTextStyle.copy(color = TextWarning))
                }
            }
            // Reads the quantity state, so changing the quantity recomposes this line.
            Text("x${car.quantity.value}", style = BodyStyle.copy(color = TextSecondary), modifier = Modifier.padding(horizontal = 12.dp))
            Text(PriceFormatter.format(car.amount()), style = LabelTextStyle)
        }
        Divider(color = DividerColor)
    }
}

/** Edits a line's remark. */
@Composable
fun RemarkDialog(name: String, remark: String, onConfirm: (String) -> Unit, onDismiss: () -> Unit) {
    // Seeded only on first composition; a new remark passed while the dialog stays shown is
    // ignored.
    var text by remember { mutableStateOf(remark) }
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = CardShape, color = Color.White) {
            Column(Modifier.width(300.dp).padding(24.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                Text(name, style = TitleStyle)
                BasicTextField(
                    value = text,
                    onValueChange = { text = it.take(200) },
                    textStyle = BodyStyle,
                    modifier = Modifier.fillMaxWidth().background(Color(0xFFF5F5F5), CardShape).padding(12.dp),
                )
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    AppButton(stringResource(R.string.common_cancel), Modifier.weight(1f), onClick = onDismiss)
                    // Confirm hands over the text but does not dismiss; the caller has to close
                    // the dialog.
                    AppButton(stringResource(R.string.common_confirm), Modifier.weight(1f)) { onConfirm(text) }
                }
            }
        }
    }
}

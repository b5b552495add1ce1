/*
 * Renders a table's detail page from TableDetailViewModel. It has an app bar with print and cancel
 * actions, the sub-order list, a total bar with checkout, and bottom sheets for dish and order
 * operations. The local operation state picks which sheet is shown. Tapping a dish opens
 * ChooseOperation, which leads to the return or open-price forms; each form calls the view model
 * and then closes the sheet. Cancelling first passes a confirm dialog, whose visibility lives in
 * the view model, and only then opens the reason sheet. In preview mode the same page renders, but
 * dish taps, header actions and checkout do nothing.
 */
package content

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.data.order.model.detail.DishItem
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_table.R
import com.fensaren.phone_table.table_detail.ui.page.DishesOperation
import com.fensaren.phone_table.table_detail.ui.view.TableDetailOrderListView
import com.fensaren.phone_table.table_detail.view_model.TableDetailViewModel
import com.fensaren.project_common.utils.PriceFormatter
import dialog.CommonDialog
import modifiers.appClickable
import navigation.CheckoutRouter
import theme.AppTextStyles
import theme.PageBackgroundColor
import theme.ScrimColor
import widget.AppButton
import widget.BottomContainer
import widget.CommonAppBar
import widget.LoadErrorView
import widget.LoadingView

/** The table detail page: a table's orders, the dish and order actions, and the checkout entry; or its preview with sample data. */
object TableDetailContent {
    fun tableDetailContent(): @Composable () -> Unit = { TableDetailPage(preview = false) }

    /**
     * Passes preview = true, so the page is read-only: no header actions, no dish selection and no
     * checkout launch.
     */
    fun checkoutContent(): @Composable () -> Unit = { TableDetailPage(preview = true) }
}

/**
 * Pairs each reason key sent to the view model with its label. The return form and the cancel
 * sheet both list the reasons in this order.
 */
private val reasons = listOf(
    "customer_request" to R.string.table_reason_customer_request,
    "out_of_stock" to R.string.table_reason_out_of_stock,
    "wrong_order" to R.string.table_reason_wrong_order,
    "other" to R.string.table_reason_other,
)

@Composable
private fun TableDetailPage(preview: Boolean) {
    val viewModel: TableDetailViewModel = viewModel()
    val activity = LocalContext.current as Activity
    val detail = viewModel.tableDetail.value
    // The sheet currently shown; null means no sheet.
    var operation by remember { mutableStateOf<DishesOperation?>(null) }
    // When true, the choose sheet shows the open-price form instead of its options list.
    var setPrice by remember { mutableStateOf(false) }
    // Resets both flags, so the next ChooseOperation opens on the options list rather than the
    // price form.
    val close = { operation = null; setPrice = false }
    // Keyed on both flags. It shows a toast for whichever flag is set, then clears both so a later
    // result of the same kind can fire again. Clearing the flags changes the keys, so the effect
    // reruns once with both false and shows nothing.
    LaunchedEffect(viewModel.printSuccess.value, viewModel.printFailure.value) {
        if (viewModel.printSuccess.value) ToastUtils.showShort(R.string.table_print_sent)
        if (viewModel.printFailure.value) ToastUtils.showShort(R.string.common_fail)
        viewModel.printSuccess.value = false
        viewModel.printFailure.value = false
    }
    Box(Modifier.fillMaxSize().background(PageBackgroundColor)) {
        Column(Modifier.fillMaxSize()) {
            // The title is empty while the detail or its table is still null.
            CommonAppBar(text = detail?.table?.table_num.orEmpty(), onBack = { activity.finish() }, trailing = {
                if (!preview && detail != null) Row {
                    if (viewModel.printerEnabled) ActionText(stringResource(R.string.table_print)) { operation = DishesOperation.PrintOrder }
                    ActionText(stringResource(R.string.table_cancel_order)) { viewModel.cancelDialogVisible.value = true }
                }
            })
            // Any other load state draws nothing below the app bar.
            when (viewModel.loadState.value) {
                LoadState.Loading -> LoadingView(Modifier.fillMaxSize())
                LoadState.Error -> LoadErrorView(Modifier.fillMaxSize().padding(top = 50.dp))
                LoadState.Completed -> {
                    // weight(1f) gives the list all the height left above the bottom bar.
                    Box(Modifier.weight(1f)) {
                        // A dish tap stores the sub-order id and dish in the view model and then
                        // opens the choose sheet. Preview ignores taps.
                        TableDetailOrderListView(PaddingValues(), viewModel.subOrderIds, detail?.new_sub_orders, detail?.his_sub_orders) { id, dish ->
                            if (!preview) {
                                viewModel.selectDish(id, dish)
                                operation = DishesOperation.ChooseOperation
                            }
                        }
                    }
                    BottomContainer {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(stringResource(R.string.table_detail_total), style = AppTextStyles.body())
                            Text(PriceFormatter.format(detail?.fare?.receivable_total), style = AppTextStyles.title(), modifier = Modifier.weight(1f).padding(start = 8.dp))
                            // Checkout receives the detail id, or an empty string when the detail
                            // is null.
                            AppButton(stringResource(R.string.table_checkout)) { if (!preview) CheckoutRouter.launch(activity, detail?.id.orEmpty()) }
                        }
                    }
                }
                else -> {}
            }
        }
        // Both dish sheets render only while a dish is selected. With none, ChooseOperation and
        // ReturnFood show nothing, even though operation stays set.
        val dish = viewModel.selectedDish.value
        when (operation) {
            // Set price is offered only when is_open_price is true. Choosing it flips setPrice,
            // and the same sheet then shows the price form.
            DishesOperation.ChooseOperation -> if (dish != null) Sheet(close) {
                if (setPrice) {
                    OpenPriceForm(dish) { price, weight -> viewModel.updateDishesOpenPrice(dish.id, price, weight); close() }
                } else {
                    Option(stringResource(R.string.table_return_dish)) { operation = DishesOperation.ReturnFood }
                    if (dish.is_open_price == true) Option(stringResource(R.string.table_set_price)) { setPrice = true }
                }
            }
            DishesOperation.ReturnFood -> if (dish != null) Sheet(close) {
                ReturnForm(dish) { quantity, reason, remark -> viewModel.returnDishes(quantity, reason, remark); close() }
            }
            // Reached only through the confirm dialog below. Each reason cancels the order with
            // its key and an empty remark, then closes the sheet.
            DishesOperation.CancelOrder -> Sheet(close) {
                Text(stringResource(R.string.table_cancel_order_confirm), style = AppTextStyles.title(), modifier = Modifier.padding(16.dp))
                reasons.forEach { (key, label) -> Option(stringResource(label)) { viewModel.orderCancel(key, ""); close() } }
            }
            DishesOperation.PrintOrder -> Sheet(close) {
                Option(stringResource(R.string.table_print_bill)) { viewModel.printOrder(); close() }
                Option(stringResource(R.string.table_print_kitchen)) { viewModel.printSubOrders(); close() }
            }
            null -> {}
        }
        // Confirming hides the dialog and opens the reason sheet. Cancelling or dismissing only
        // hides the dialog.
        CommonDialog(
            visible = viewModel.cancelDialogVisible.value,
            message = stringResource(R.string.table_cancel_order_confirm),
            onConfirm = { viewModel.cancelDialogVisible.value = false; operation = DishesOperation.CancelOrder },
            onCancel = { viewModel.cancelDialogVisible.value = false },
            onDismiss = { viewModel.cancelDialogVisible.value = false },
        )
    }
}

@Composable
private fun ActionText(text: String, onClick: () -> Unit) =
    Text(text, style = AppTextStyles.label(), modifier = Modifier.appClickable(onClick).padding(horizontal = 12.dp, vertical = 8.dp))

/**
 * A full-screen scrim that closes the sheet when tapped, with the panel aligned to the bottom.
 */
@Composable
private fun Sheet(onDismiss: () -> Unit, content: @Composable () -> Unit) {
    Box(Modifier.fillMaxSize().background(ScrimColor).appClickable(onDismiss), contentAlignment = Alignment.BottomCenter) {
        // The empty click handler absorbs taps on the panel, so they do not fall through to the
        // scrim and close the sheet.
        Column(Modifier.fillMaxWidth().background(Color.White).appClickable {}.padding(bottom = 16.dp)) { content() }
    }
}

@Composable
private fun Option(text: String, onClick: () -> Unit) =
    Text(text, style = AppTextStyles.body(), modifier = Modifier.fillMaxWidth().appClickable(onClick).padding(16.dp))

/** How many of [dish] to return (1 up to its quantity), why, and a remark. */
@Composable
private fun ReturnForm(dish: DishItem, onReturn: (Int, String, String) -> Unit) {
    // Starts at 1. The minus and plus actions keep it between 1 and dish.quantity: with a dish
    // quantity of 3, plus stops at 3 and minus stops at 1.
    var quantity by remember { mutableIntStateOf(1) }
    var remark by remember { mutableStateOf("") }
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(stringResource(R.string.table_return_dish) + ": " + dish.spu_name.orEmpty(), style = AppTextStyles.title())
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            Text(stringResource(R.string.table_quantity), style = AppTextStyles.body())
            ActionText("-") { if (quantity > 1) quantity-- }
            Text(quantity.toString(), style = AppTextStyles.title())
            ActionText("+") { if (quantity < dish.quantity) quantity++ }
        }
        OutlinedTextField(remark, { remark = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.table_remark)) })
    }
    // The reason rows sit below the padded column. Choosing a reason submits at once with the
    // current quantity and remark; there is no separate confirm button.
    reasons.forEach { (key, label) -> Option(stringResource(label)) { onReturn(quantity, key, remark) } }
}

/** The price (in the shop's currency) and, optionally, the weight of an open-price dish. */
@Composable
private fun OpenPriceForm(dish: DishItem, onSave: (Long?, Double?) -> Unit) {
    // Raw text. The save button is enabled only while this parses as a decimal: "12.50" enables
    // it, while "12,50" or an empty field does not.
    var price by remember { mutableStateOf("") }
    var weight by remember { mutableStateOf("") }
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(stringResource(R.string.table_set_price) + ": " + dish.spu_name.orEmpty(), style = AppTextStyles.title())
        OutlinedTextField(price, { price = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.table_price)) })
        OutlinedTextField(weight, { weight = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.table_weight)) })
        AppButton(stringResource(R.string.table_set_price), Modifier.fillMaxWidth(), enabled = price.toBigDecimalOrNull() != null) {
            // The price goes through PriceFormatter.parseAmount into the Long? the view model
            // takes. The weight becomes null when it is blank or not a number.
            onSave(PriceFormatter.parseAmount(price), weight.toDoubleOrNull())
        }
    }
}

/*
 * Draws the checkout screen from CheckoutViewModel state. Content chooses one of four views: an
 * error view, a loading view, the success result, the failure result, or the pay form. The pay
 * form shows the amounts, lets dishes be picked for a split, and starts a payment per channel.
 * Both result views return to paying through payAgain. The composables only read view-model state
 * and call its methods; they keep local state only for the dish selection.
 */
package component

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Checkbox
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.checkout.binding.resetToPayTypeSelection
import com.fensaren.data.shop.model.pay_channel_enum_cash
import com.fensaren.data.shop.model.pay_type_pay_at_cashier
import com.fensaren.phone_checkout.R
import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.ui.view.ButtonStyle
import com.fensaren.project_common.utils.PriceFormatter
import modifiers.appClickable
import mapper.OrderSplitMapper
import theme.BodyStyle
import theme.CaptionTextStyle
import theme.CardShape
import theme.DangerColor
import theme.PageBackground
import theme.TitleStyle
import widget.AppButton
import widget.CommonAppBar
import widget.LoadErrorView
import widget.LoadingView

/** The checkout page: what is due, the split, the temporary charges, the pay channels and the result. */
class CheckoutComponent {
    @Composable
    fun Content(viewModel: CheckoutViewModel, activity: Activity, onAddCharges: () -> Unit) {
        // A result counts when either of the two states holds it, e.g. cardTypeState "pay_success"
        // with any payResultText shows Success.
        val states = listOf(viewModel.payResultText.value, viewModel.cardTypeState.value)
        Column(Modifier.fillMaxSize().background(PageBackground)) {
            CommonAppBar(stringResource(R.string.checkout_title), onBack = activity::finish)
            // Only non-blank messages get a line; all three can show at once above the body.
            listOf(viewModel.loadingMessage.value, viewModel.errorMessage.value, viewModel.terminalErrorMessage.value)
                .filter { it.isNotBlank() }.forEach { Text(it, Modifier.padding(16.dp, 8.dp), style = BodyStyle) }
            when {
                // Branch order matters: an error wins over loading, loading wins over results, and
                // success wins over failure when both appear.
                viewModel.loadState.value == LoadState.Error -> LoadErrorView()
                viewModel.loadState.value != LoadState.Completed -> LoadingView()
                "pay_success" in states -> Success(viewModel, activity)
                "pay_fail" in states -> Failed(viewModel)
                else -> Pay(viewModel, activity, onAddCharges)
            }
        }
    }

    @Composable
    private fun Pay(viewModel: CheckoutViewModel, activity: Activity, onAddCharges: () -> Unit) {
        val helper = viewModel.getLazyHelper()
        val fare = viewModel.orderDetail?.fare
        // Recomputed only when orderDetail changes identity, not on every recomposition.
        val dishes = remember(viewModel.orderDetail) { OrderSplitMapper.toSplitDishes(viewModel.orderDetail) }
        // Keyed on the same order, so a new orderDetail starts with an empty selection; it holds
        // dish ids, not dishes.
        val chosen = remember(viewModel.orderDetail) { mutableStateListOf<String>() }
        // Reading the state here subscribes Pay to it, so Pay recomposes whenever the remaining
        // amount changes.
        viewModel.remainingAmount.value
        Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Column(Modifier.fillMaxWidth().background(Color.White, CardShape).padding(16.dp)) {
                Line(stringResource(R.string.checkout_amount_due), helper.amount(viewModel.computeTotalAmount()), TitleStyle)
                // Missing tax amounts count as 0, e.g. taxes of 120 and null give 120.
                Line(stringResource(R.string.checkout_tax), helper.amount(fare?.dishes_taxes.orEmpty().sumOf { it.amount ?: 0L }))
                // round_down_total 2 with two decimal places shows "-0.02", -1 shows "+0.01", and
                // null or 0 shows "0.00" with no sign.
                Line(stringResource(R.string.checkout_rounding), "${PriceFormatter.currency()} ${PriceFormatter.formatTakenOff(fare?.round_down_total)}")
                viewModel.additionalCharges.forEach { Line(helper.chargeName(it.name), helper.amount(it.amount)) }
                Line(stringResource(R.string.checkout_remaining), helper.amount(viewModel.remainingAmount.value))
                // Change shows only when it is positive; zero and negative amounts are hidden.
                if (viewModel.changeAmount.value > 0) Line(stringResource(R.string.checkout_change), helper.amount(viewModel.changeAmount.value))
            }
            AppButton(stringResource(R.string.checkout_temporary_charges), Modifier.fillMaxWidth(), ButtonStyle.OutlineAccent, onClick = onAddCharges)
            Text(stringResource(R.string.checkout_split_by_dishes), style = TitleStyle)
            dishes.forEach { dish ->
                Row(Modifier.appClickable { if (dish.id in chosen) chosen -= dish.id else chosen += dish.id }, verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(dish.id in chosen, null)
                    Text("${dish.quantity}x ${dish.dishesItem?.spu_name.orEmpty()}", style = BodyStyle)
                }
            }
            // Enabled only with at least one pick; the dishes are passed in list order, not in the
            // order they were picked.
            AppButton(stringResource(R.string.checkout_split_apply), Modifier.fillMaxWidth(), ButtonStyle.OutlineAccent, enabled = chosen.isNotEmpty()) {
                viewModel.updateSplitDishes(dishes.filter { it.id in chosen })
            }
            OutlinedTextField(viewModel.amountInput.value, { viewModel.amountInput.value = it }, Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.checkout_pay_amount)) })
            // Cash stays hidden unless isCashPayEnabled; every other channel always shows.
            viewModel.payChannelList.filter { it.enum != pay_channel_enum_cash || viewModel.isCashPayEnabled }.forEach { channel ->
                AppButton(helper.channelName(channel), Modifier.fillMaxWidth()) {
                    // Only cash sends the pay-at-cashier type; other channels send null.
                    val payType = pay_type_pay_at_cashier.takeIf { channel.enum == pay_channel_enum_cash }
                    viewModel.selectPaymentMethod(activity, payType, channel.method_enum.orEmpty())
                }
            }
        }
    }

    @Composable
    private fun Success(viewModel: CheckoutViewModel, activity: Activity) {
        val helper = viewModel.getLazyHelper()
        val tips = viewModel.paymentSuccessTips
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(stringResource(R.string.checkout_pay_success), style = TitleStyle)
            // Without tips, only the title and the buttons show.
            tips?.let {
                Line(it.payChannel, helper.amount(it.amount))
                // Blank parts are dropped before joining with two spaces, so a missing time leaves
                // no gap.
                Text(listOf(it.payTime, it.transactionNumber).filter(String::isNotBlank).joinToString("  "), style = CaptionTextStyle)
            }
            AppButton(stringResource(R.string.checkout_print_receipt), Modifier.fillMaxWidth(), ButtonStyle.OutlineAccent) {
                viewModel.printReceipt(viewModel.orderDetail?.id.orEmpty())
            }
            // Only an explicit closed == false offers paying the rest; null tips or a closed order
            // offer Done.
            if (tips?.closed == false) {
                AppButton(stringResource(R.string.checkout_pay_rest), Modifier.fillMaxWidth()) { payAgain(viewModel) }
            } else {
                AppButton(stringResource(R.string.checkout_done), Modifier.fillMaxWidth(), onClick = activity::finish)
            }
        }
    }

    @Composable
    private fun Failed(viewModel: CheckoutViewModel) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(stringResource(R.string.checkout_pay_failed), style = TitleStyle)
            Text(viewModel.payErrorMessage.value, style = BodyStyle.copy(color = DangerColor))
            viewModel.errorDishNames.forEach { Text(it, style = CaptionTextStyle) }
            AppButton(stringResource(R.string.checkout_pay_again), Modifier.fillMaxWidth()) { payAgain(viewModel) }
        }
    }

    @Composable
    private fun Line(label: String, value: String, style: androidx.compose.ui.text.TextStyle = BodyStyle) {
        Row(Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
            Text(label, Modifier.weight(1f), style = style)
            Text(value, style = style)
        }
    }

    /**
     * Content shows a result while either state holds one, so this moves cardTypeState off the
     * result before calling resetToPayTypeSelection.
     */
    private fun payAgain(viewModel: CheckoutViewModel) {
        viewModel.cardTypeState.value = "select_pay_type"
        viewModel.resetToPayTypeSelection()
    }
}

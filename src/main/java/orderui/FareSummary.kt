/*
 * Renders an order's money breakdown as stacked label-and-amount rows built by FareLine, ending in
 * the receivable, paid and unpaid totals. FareSummary picks which rows to show from the order's
 * amounts, mostly by leaving out zero or absent ones. It formats every amount through
 * PriceFormatter and adds no amounts itself, except the paid total.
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.fensaren.data.checkout.model.AdditionalCostsList
import com.fensaren.data.order.model.detail.DishesTaxModel
import com.fensaren.data.order.model.detail.PayRecordModel
import com.fensaren.data.order.model.detail.ServiceFeeModel
import com.fensaren.data.order.model.detail.SpecialDiscountModel
import com.fensaren.phone_order.R
import com.fensaren.project_common.utils.PriceFormatter
import helper.CheckoutHelper
import theme.BodyStyle
import theme.TitleStyle

/** One line of an order's amounts: a label and an amount in cents ([negative] shows it taken off, "+" when a negative one was added). */
@Composable
fun FareLine(label: String, amount: Long?, style: TextStyle = BodyStyle, negative: Boolean = false) {
    // The label takes all width left over by the amount, so amounts line up on the right edge.
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Text(label, Modifier.weight(1f), style = style)
        // Discount-like rows go through formatTakenOff instead of formatPrice; both receive the
        // amount unchanged, null included.
        Text(if (negative) PriceFormatter.formatTakenOff(amount) else PriceFormatter.formatPrice(amount), style = style)
    }
}

/** An order's fare: dishes, taxes, fees, charges and discounts, the total, what was paid and what is left. */
@Composable
fun FareSummary(
    dishes_total: Long,
    is_sale_price_inclusive_tax: Boolean,
    dishes_taxes: List<DishesTaxModel>?,
    service_fee: ServiceFeeModel?,
    packing_fee: Long,
    fare_items: List<AdditionalCostsList>?,
    special_discount_list: List<SpecialDiscountModel>?,
    discount_total: Long,
    receivable_total: Long,
    unpaid_total: Long?,
    pays: List<PayRecordModel>?,
    coupon_total: Long?,
    round_down_total: Long?,
) {
    Column(Modifier.fillMaxWidth().background(Color.White).padding(16.dp)) {
        FareLine(stringResource(R.string.order_dishes_total), dishes_total)
        // Inclusive taxes are part of the dish prices, so they are not added again.
        if (!is_sale_price_inclusive_tax) dishes_taxes.orEmpty().forEach { FareLine("${it.name.orEmpty()} ${it.rate.orEmpty()}%", it.amount) }
        // A service fee row appears only when its amount is above zero, and it is labelled as the
        // fee before tax.
        service_fee?.amount?.takeIf { it > 0 }?.let { FareLine(stringResource(R.string.common_service_fee_no_tax), it) }
        if (packing_fee > 0) FareLine(stringResource(R.string.common_packing_fee), packing_fee)
        // Each extra charge is named through a new CheckoutHelper, which maps its name for
        // display; every charge is listed, even one whose amount is zero.
        fare_items.orEmpty().forEach { FareLine(CheckoutHelper().chargeName(it.name), it.amount) }
        // Special discounts are all listed, whatever their amount, unlike the totals below that
        // hide zeros.
        special_discount_list.orEmpty().forEach { FareLine(it.name.orEmpty(), it.amount, negative = true) }
        if (discount_total > 0) FareLine(stringResource(R.string.order_discount), discount_total, negative = true)
        coupon_total?.takeIf { it > 0 }?.let { FareLine(stringResource(R.string.order_coupon), it, negative = true) }
        // Any nonzero round-down is shown, a negative one too, while the coupon row needs a
        // positive amount.
        round_down_total?.takeIf { it != 0L }?.let { FareLine(stringResource(R.string.common_round_down), it, negative = true) }
        FareLine(stringResource(R.string.order_receivable_total), receivable_total, TitleStyle)
        // The paid total is summed here, with a null amount counted as 0: payments of 500, null
        // and 300 show 800. With no payments, the row is left out.
        pays?.takeIf { it.isNotEmpty() }?.let { list -> FareLine(stringResource(R.string.order_paid_total), list.sumOf { it.amount ?: 0 }) }
        // Shown whenever unpaid_total is non-null, a zero balance included.
        unpaid_total?.let { FareLine(stringResource(R.string.order_unpaid_total), it, TitleStyle) }
    }
}

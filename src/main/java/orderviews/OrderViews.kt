/*
 * Composables for an order's detail page: the payments made, a payment taken through another
 * platform, and the order's number and time. Each draws its rows inside the shared white, padded
 * Section, shows amounts through FareLine, and formats times with the one TIME pattern.
 */
package orderviews

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.data.order.model.detail.DishesTaxModel
import com.fensaren.data.order.model.detail.OrderPaymentModel
import com.fensaren.data.order.model.detail.ServiceFeeModel
import com.fensaren.data.order.model.detail.getPaymentInfo
import com.fensaren.phone_order.R
import orderui.FareLine
import theme.CaptionTextStyle
import theme.TitleStyle
import time.TimeUtils

/**
 * One pattern for every time on these cards, down to the minute.
 */
private const val TIME = "yyyy-MM-dd HH:mm"

@Composable
private fun Section(content: @Composable () -> Unit) {
    Column(Modifier.fillMaxWidth().background(Color.White).padding(16.dp)) { content() }
}

/** The payments made on an order; a split checkout also shows the taxes and fee those payments covered. */
@Composable
fun FareSummaryContent(
    orderId: String,
    isSplitCheckout: Boolean,
    payment: OrderPaymentModel?,
    payment_coupon_total: Long?,
    payment_round_down_amount: Long?,
    is_sale_price_include_tax: Boolean,
    payment_dishes_taxes: List<DishesTaxModel>?,
    payment_service_fee: ServiceFeeModel?,
) {
    // Payment records come from the payment's getPaymentInfo; a null payment or null info gives an
    // empty list.
    val records = payment?.getPaymentInfo()?.pay_records.orEmpty()
    // With no records, nothing is drawn at all, including the split-checkout tax and fee rows and
    // the coupon and round-down rows.
    if (records.isEmpty()) return
    Section {
        Text(stringResource(R.string.order_payments), style = TitleStyle)
        records.forEach { r ->
            FareLine(listOfNotNull(r.pay_channel, r.pay_at?.let { TimeUtils.format(it, TIME) }).joinToString(" · "), r.amount)
        }
        // The taxes and fee that the payments covered are itemised only for a split checkout.
        if (isSplitCheckout) {
            // As in FareSummary, taxes already inside sale prices are not listed again.
            if (!is_sale_price_include_tax) payment_dishes_taxes.orEmpty().forEach { FareLine(it.name.orEmpty(), it.amount) }
            payment_service_fee?.amount?.takeIf { it > 0 }?.let { FareLine(stringResource(R.string.common_service_fee_no_tax), it) }
        }
        // The coupon row needs a positive amount; the round-down row appears for any nonzero
        // amount, including a negative one.
        payment_coupon_total?.takeIf { it > 0 }?.let { FareLine(stringResource(R.string.order_coupon), it, negative = true) }
        payment_round_down_amount?.takeIf { it != 0L }?.let { FareLine(stringResource(R.string.common_round_down), it, negative = true) }
    }
}

/** A payment taken on another platform (e.g. a delivery app). */
@Composable
fun ThirdPartyPaymentContent(
    thiredPlatFormLabel: String,
    payTypeLabel: String,
    payAmount: Long?,
    businessLabel: String,
    paymentId: String,
    payAt: Long?,
) {
    Section {
        // The platform and payment type share one headline row with the amount.
        FareLine("$thiredPlatFormLabel · $payTypeLabel", payAmount, TitleStyle)
        // Empty parts are skipped, and a missing pay time becomes "" so it is dropped too.
        listOf(businessLabel, paymentId, payAt?.let { TimeUtils.format(it, TIME) }.orEmpty())
            .filter { it.isNotEmpty() }.forEach { Text(it, style = CaptionTextStyle) }
    }
}

/** The order's number and when it was placed. */
@Composable
fun OrderTimesContent(orderTitle: String, orderId: String, createAt: Long, subtitle: String) {
    Section {
        Text(orderTitle, style = TitleStyle)
        Text(subtitle, style = CaptionTextStyle)
        Text(orderId, style = CaptionTextStyle)
        // The creation time is always shown, so createAt is required here.
        Text(TimeUtils.format(createAt, TIME), style = CaptionTextStyle)
    }
}

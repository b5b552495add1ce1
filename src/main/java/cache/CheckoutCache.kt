package cache

import com.fensaren.data.checkout.model.CheckoutSplitAdditionalCostModel
import com.fensaren.data.checkout.model.CheckoutSplitDishesModel
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.data.shop.model.RoundingSettingModel
import com.fensaren.data.shop.model.five_hundred
import com.fensaren.data.shop.model.five_percent
import com.fensaren.data.shop.model.hundreds
import com.fensaren.data.shop.model.percentile
import com.fensaren.data.shop.model.ruleCeil
import com.fensaren.data.shop.model.ruleFloor
import com.fensaren.data.shop.model.tens
import com.fensaren.data.shop.model.tenths
import com.fensaren.data.shop.model.thousands
import com.fensaren.data.shop.model.units
import helper.TaxCalculator
import mapper.OrderSplitMapper
import java.math.BigDecimal
import java.math.RoundingMode

/** What one payment of the checkout comes to before and after rounding. */
data class CheckoutAmount(val tax: Long, val payable: Long)

/**
 * The checkout's amounts for the dishes being paid. The whole order is what the backend says is
 * unpaid; a split by dishes is their price less special discounts and the order discount, plus tax
 * when prices exclude it, their share of the service fee, the additional costs and the packing fee,
 * rounded by the shop's rounding setting.
 */
class CheckoutCache {
    private var orderDetail: PhoneParentOrderDetailModel? = null
    private var splitDishes: List<CheckoutSplitDishesModel> = emptyList()
    private var isDiscounted = false
    private var isDiscounted2 = false
    private var discountRate = 0.0
    private var discount: Long? = null
    private var additionalCosts: List<CheckoutSplitAdditionalCostModel> = emptyList()
    private var unpaidPackageFee = 0L
    private var timeoutValue = 0L
    private var roundingSetting: RoundingSettingModel? = null

    fun setOrderDetail(orderDetail: PhoneParentOrderDetailModel) { this.orderDetail = orderDetail }
    fun setSplitDishes(splitDishes: List<CheckoutSplitDishesModel>) { this.splitDishes = splitDishes }
    /** Taxes are taken on the discounted amount. */
    fun setDiscounted(isDiscounted: Boolean) { this.isDiscounted = isDiscounted }
    fun setDiscounted2(isDiscounted2: Boolean) { this.isDiscounted2 = isDiscounted2 }
    fun setDiscountRate(discountRate: Double) { this.discountRate = discountRate }
    /** A fixed order discount in cents; null goes back to the discount rate. */
    fun setDiscount(discount: Long?) { this.discount = discount }
    fun setAdditionalCosts(additionalCosts: List<CheckoutSplitAdditionalCostModel>) { this.additionalCosts = additionalCosts }
    fun setUnpaidPackageFee(unpaidPackageFee: Long) { this.unpaidPackageFee = unpaidPackageFee }
    fun setTimeoutValue(timeoutValue: Long) { this.timeoutValue = timeoutValue }
    fun setRoundingSetting(roundingSetting: RoundingSettingModel?) { this.roundingSetting = roundingSetting }

    fun calculate(): CheckoutAmount {
        val fare = orderDetail?.fare
        val rate = fare?.dishes_taxes.orEmpty().sumOf { it.rate?.toBigDecimalOrNull() ?: BigDecimal.ZERO }
        val dishes = splitDishes.sumOf(::price)
        val orderDishes = OrderSplitMapper.toSplitDishes(orderDetail).sumOf(::price)
        val special = splitDishes.sumOf { it.special_discount?.amount ?: 0L }
        val orderDiscount = discount ?: BigDecimal.valueOf((dishes - special) * discountRate).setScale(0, RoundingMode.HALF_UP).toLong()
        if (dishes >= orderDishes && special == 0L && orderDiscount == 0L) {
            return CheckoutAmount(fare?.dishes_taxes.orEmpty().sumOf { it.amount ?: 0L }, fare?.unpaid_total ?: 0L)
        }
        val net = dishes - special - orderDiscount
        val taxed = if (isDiscounted) net else dishes - special
        val tax = if (fare?.is_sale_price_inclusive_tax == true) 0L else TaxCalculator.taxOn(taxed, rate)
        val payment = orderDetail?.payment?.let { if (it.payment_method == "online") it.online_payment else it.offline_payment }
        val serviceFee = if (orderDishes == 0L) 0L else (payment?.unpaid_service_fee?.amount ?: 0L) * dishes / orderDishes
        val costs = additionalCosts.sumOf { it.amount + if (it.calMethod?.is_taxable == true) it.tax?.amount ?: 0L else 0L }
        return CheckoutAmount(tax, round(net + tax + serviceFee + costs + unpaidPackageFee))
    }

    private fun price(dish: CheckoutSplitDishesModel): Long =
        (dish.dishesItem?.fare?.item_sale_price ?: dish.dishesItem?.fare?.sale_price ?: 0L) * dish.quantity

    /** Rounds to the setting's unit (five_percent: 5 cents, tenths: 10, units: 100, ...) by its rule. */
    private fun round(amount: Long): Long {
        val setting = roundingSetting?.takeIf { it.is_open == true } ?: return amount
        val unit = unitCents[setting.precision] ?: return amount
        val down = amount / unit * unit
        return when (setting.rule) {
            ruleFloor -> down
            ruleCeil -> if (down == amount) amount else down + unit
            else -> if ((amount - down) * 2 >= unit) down + unit else down
        }
    }

    private companion object {
        val unitCents = mapOf(
            percentile to 1L, five_percent to 5L, tenths to 10L, units to 100L, tens to 1_000L,
            hundreds to 10_000L, five_hundred to 50_000L, thousands to 100_000L,
        )
    }
}

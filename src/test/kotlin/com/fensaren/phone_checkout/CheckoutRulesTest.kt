/*
 * Checks CheckoutCache's payable amount on orders built in memory, with no Android or server.
 * order builds one sub-order with dish "a" (quantity 1) and dish "b" (quantity 2) at the same unit
 * price, plus an optional dish tax rate, a tax-inclusive flag and an unpaid service fee. payable
 * loads that order into a fresh cache with the chosen dishes and rounding setting, then
 * calculates. The expected values pin the rules: all dishes give the backend's unpaid total, a
 * split takes its dishes' price, tax and fee share, and rounding follows the shop's rule and unit.
 */
package com.fensaren.phone_checkout

import cache.CheckoutCache
import com.fensaren.data.order.model.detail.DishItem
import com.fensaren.data.order.model.detail.DishItemFareModel
import com.fensaren.data.order.model.detail.DishesItemInfoModel
import com.fensaren.data.order.model.detail.DishesTaxModel
import com.fensaren.data.order.model.detail.Fare
import com.fensaren.data.order.model.detail.OnAndOfflinePayment
import com.fensaren.data.order.model.detail.OrderPaymentModel
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.data.order.model.detail.PhoneSubOrderDetailModel
import com.fensaren.data.order.model.detail.ServiceFeeModel
import com.fensaren.data.shop.model.RoundingSettingModel
import helper.TaxCalculator
import org.junit.Assert.assertEquals
import org.junit.Test
import mapper.OrderSplitMapper
import java.math.BigDecimal

/** The checkout's amount rules: the whole order, a split by dishes, tax and rounding. */
class CheckoutRulesTest {
    private fun order(price: Long, taxRate: String? = null, inclusive: Boolean = false, serviceFee: Long = 0) = PhoneParentOrderDetailModel(
        id = "1", status = "UNPAID",
        fare = Fare(dishes_taxes = listOfNotNull(taxRate?.let { DishesTaxModel(rate = it) }), is_sale_price_inclusive_tax = inclusive, unpaid_total = 4321),
        payment = OrderPaymentModel(offline_payment = OnAndOfflinePayment(unpaid_service_fee = ServiceFeeModel(amount = serviceFee))),
        sub_order_list = listOf(PhoneSubOrderDetailModel(id = "s1", dishes_item_info = DishesItemInfoModel(items = listOf(
            DishItem("a", "normal", quantity = 1, fare = DishItemFareModel(item_sale_price = price)),
            DishItem("b", "normal", quantity = 2, fare = DishItemFareModel(item_sale_price = price)),
        )))),
    )

    private fun payable(order: PhoneParentOrderDetailModel, dishes: Set<String>, rounding: RoundingSettingModel? = null) = CheckoutCache().run {
        setOrderDetail(order)
        // The split is whichever mapped dishes have an id in the given set.
        setSplitDishes(OrderSplitMapper.toSplitDishes(order).filter { it.id in dishes })
        setRoundingSetting(rounding)
        calculate().payable
    }

    @Test
    fun theWholeOrderIsWhatTheBackendHasUnpaid() {
        assertEquals(4321L, payable(order(1000, "6", serviceFee = 300), setOf("a", "b")))
    }

    @Test
    fun aSplitTakesItsDishesWithTheirTaxAndShareOfTheServiceFee() {
        // Dish a costs 1000 plus 6% tax (60), plus 100 of the 300 fee, matching its 1000 share of
        // the 3000 dish total. With inclusive prices, b's 2000 already holds its tax, so only its
        // 200 fee share is added. The last line shows that 1060 net of 6% is 1000.
        assertEquals(1000L + 60 + 100, payable(order(1000, "6", serviceFee = 300), setOf("a")))
        assertEquals(2000L + 200, payable(order(1000, "6", inclusive = true, serviceFee = 300), setOf("b")))
        assertEquals(1000L, TaxCalculator.netOfTax(BigDecimal(1060), BigDecimal(6)).toLong())
    }

    @Test
    fun roundingFollowsTheShopsRuleAndUnit() {
        fun rounded(price: Long, rule: String, precision: String, open: Boolean = true) =
            payable(order(price), setOf("a"), RoundingSettingModel(open, rule, precision))
        // The orders here have no tax or fee, so payable is the price rounded. With five_percent,
        // round takes 1162 to 1160 and 1163 to 1165, ceil takes 1161 up to 1165, and floor takes
        // 1164 down to 1160.
        assertEquals(listOf(1160L, 1165L, 1165L, 1160L), listOf(rounded(1162, "round", "five_percent"), rounded(1163, "round", "five_percent"),
            rounded(1161, "ceil", "five_percent"), rounded(1164, "floor", "five_percent")))
        // With units, round takes 1150 up to 1200 and floor takes 1199 down to 1100. When the
        // setting is closed, 1162 is left unchanged.
        assertEquals(listOf(1200L, 1100L, 1162L), listOf(rounded(1150, "round", "units"), rounded(1199, "floor", "units"),
            rounded(1162, "round", "units", open = false)))
    }
}

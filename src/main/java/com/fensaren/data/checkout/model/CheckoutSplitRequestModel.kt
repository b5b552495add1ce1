package com.fensaren.data.checkout.model

import com.fensaren.data.order.model.detail.CalMethodModel
import com.fensaren.data.order.model.detail.DishItem
import com.fensaren.data.order.model.detail.SpecialDiscountModel
import com.fensaren.data.order.model.detail_v2.TaxModel
import com.google.gson.annotations.SerializedName
import f3.TaxCalculator
import java.math.BigDecimal
import ext.isTrue

/**
 * checkout_discount_other and temporary_charge_other share the value "other", so only context
 * tells them apart.
 */
const val checkout_discount_member = "member"
const val checkout_discount_vip = "vip"
const val checkout_discount_staff = "staff"
const val checkout_discount_promotions = "promotions"
const val checkout_discount_service_time_too_long = "service_time_too_long"
const val checkout_discount_other = "other"

const val temporary_charge_special_food = "special_food"
const val temporary_charge_extra_service = "extra_service"
const val temporary_charge_compensation = "compensation"
const val temporary_charge_other = "other"

/**
 * Pre-tax sale price. An inclusive price has tax removed using item_price_tax as the rate.
 * BigDecimal.toLong() drops any fraction. A missing dish or fare gives 0.
 */
fun CheckoutSplitDishesModel.getBeforeTax(): Long {
    return if (this.dishesItem?.is_inclusive_tax.isTrue()) {
        BigDecimal.valueOf(dishesItem?.fare?.item_sale_price ?: 0)
            .let { original ->
                TaxCalculator.netOfTax(
                    original = original,
                    taxRates = BigDecimal.valueOf(dishesItem?.fare?.item_price_tax ?: 0)
                )
            }.toLong()
    } else {
        this.dishesItem?.fare?.item_sale_price ?: 0
    }
}

/** A dish (or part of its quantity) paid in one split of the bill. */
data class CheckoutSplitDishesModel(
    val sub_order_id: String? = null,
    val id: String = "",
    val quantity: Int = 0,
    var special_discount: SpecialDiscountModel? = null,
    val dishesItem: DishItem? = null,
)

/** An additional cost of the bill with its tax and how it is calculated. */
data class CheckoutSplitAdditionalCostModel(
    val name: String = "",
    val amount: Long = 0,
    val tax: TaxModel? = null,
    @SerializedName("cal_method") val calMethod: CalMethodModel? = null,
)

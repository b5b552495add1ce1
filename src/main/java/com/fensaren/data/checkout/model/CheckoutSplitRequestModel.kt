/*
 * Defines checkout discount-reason and temporary-charge type codes, and derives a split dish's
 * sale price before tax.
 */
package com.fensaren.data.checkout.model

import com.fensaren.data.order.model.detail.DishItem
import helper.TaxCalculator
import java.math.BigDecimal
import ext.isTrue

/**
 * Discount reason codes; the "other" value is the same string as temporary_charge_other.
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
 * Inclusive-tax dishes get item_sale_price reduced by TaxCalculator.netOfTax at rate
 * item_price_tax, converted with toLong; otherwise item_sale_price is returned unchanged, or 0
 * when dish, fare or price is missing.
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

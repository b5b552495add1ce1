package com.fensaren.data.order.model.detail

import com.fensaren.data.checkout.model.AdditionalCostsList
import com.fensaren.data.order.model.detail_v2.TaxModel
import com.google.gson.annotations.SerializedName

/** An order's amounts in cents; version "v2" marks the newer fee rules. */
data class Fare(
    val version: String? = null,
    val dishes_total: Long? = null,
    val dishes_taxes: List<DishesTaxModel>? = null,
    val service_fee: ServiceFeeModel? = null,
    val package_fee: Long? = null,
    val additional_costs: List<AdditionalCostsList>? = null,
    val special_discount_list: List<SpecialDiscountModel>? = null,
    val discount_amount: Long? = null,
    val discount_total: Long? = null,
    val is_sale_price_inclusive_tax: Boolean? = null,
    val unpaid_total: Long? = null,
    val coupon_total: Long? = null,
    val round_down_total: Long? = null,
    val order_total: Long? = null,
    @SerializedName("receivable_total") val receivableTotal: Long? = null,
) {
    val receivable_total: Long? get() = receivableTotal
}

/** A tax on the dishes; is_discounted when a discount lowered its base. */
data class DishesTaxModel(
    val name: String? = null,
    val rate: String? = null,
    val amount: Long? = null,
    val is_discounted: Boolean? = null,
)

/** The service fee with its calculation method and tax. */
data class ServiceFeeModel(
    val amount: Long? = null,
    val cal_method: CalMethodModel? = null,
    val tax: TaxModel? = null,
)

data class CalMethodModel(
    val is_taxable: Boolean? = null,
)

data class SpecialDiscountModel(
    val name: String? = null,
    val amount: Long? = null,
)

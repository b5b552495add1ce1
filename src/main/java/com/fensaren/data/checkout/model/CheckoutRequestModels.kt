package com.fensaren.data.checkout.model

import com.fensaren.data.order.model.detail.SpecialDiscountModel
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A temporary charge added at checkout, e.g. for extra service. */
data class AdditionalCharge(
    val name: String,
    val amount: Long,
) : Serializable

data class AdditionalChargeModel(
    val name: String,
    val amount: Long,
)

data class AdditionalCostsListModel(
    val name: String = "",
    val amount: Long,
    val tax: TaxParamsModel?,
)

data class TaxParamsModel(
    val amount: Long,
    val name: String,
    @SerializedName("tax_rate") val taxRate: String,
)

data class DishesItemListModel(
    val sub_order_id: String?,
    val id: String,
    val quantity: Int,
    val special_discount: SpecialDiscountModel?,
)

/** The checkout's fare: change given, amount submitted, order-level charge and packing fee. */
data class FareModel(
    val pay_total_fee: Long,
    val submit_amount: Long,
    val additional_charge: Long,
    val package_fee: Long,
)

package com.fensaren.data.checkout.model

import com.fensaren.data.order.model.detail.CalMethodModel
import com.fensaren.data.order.model.detail.DishItem
import com.fensaren.data.order.model.detail.SpecialDiscountModel
import com.fensaren.data.order.model.detail_v2.TaxModel
import com.google.gson.annotations.SerializedName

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

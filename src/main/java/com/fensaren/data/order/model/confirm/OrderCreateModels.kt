package com.fensaren.data.order.model.confirm

import com.fensaren.data.checkout.model.ErrorDishesItemsModel

/** An extra (needing, option or topping) chosen for a combo product. */
data class ExtraParamsModel(
    val id: String,
    val quantity: Int = 1,
)

/** The order a confirmed cart created, or the SKUs that were sold out. */
data class OrderCreateResultModel(
    val order_id: String? = null,
    val error_dishes_items: List<ErrorDishesItemsModel>? = null,
)

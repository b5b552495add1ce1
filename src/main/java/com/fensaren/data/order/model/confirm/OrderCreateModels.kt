package com.fensaren.data.order.model.confirm

/** An extra (needing, option or topping) chosen for a combo product. */
data class ExtraParamsModel(
    val id: String,
    val quantity: Int = 1,
)

/** The order a confirmed cart created. */
data class OrderCreateResultModel(
    val order_id: String? = null,
)

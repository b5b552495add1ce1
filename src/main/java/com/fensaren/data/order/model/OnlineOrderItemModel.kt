package com.fensaren.data.order.model

/** An online (delivery platform or self-delivered) order in the online order history; order_at in milliseconds. */
data class OnlineOrderItemModel(
    val order_id: String = "",
    val meal_number: String = "",
    val status: String = "",
    val delivery_method: String = "",
    val platform: String = "",
    val amount_display: String = "",
    val order_at: Long = 0,
)

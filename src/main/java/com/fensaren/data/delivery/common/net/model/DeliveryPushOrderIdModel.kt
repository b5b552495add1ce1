package com.fensaren.data.delivery.common.net.model

/** A platform order the backend asks for, at the version it holds. */
data class DeliveryPushOrderIdModel(
    val order_id: String? = null,
    val version: Int = 0,
)

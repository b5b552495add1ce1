package com.fensaren.data.subscription.model

/** A subscription purchase created on the backend. */
data class SubscriptionOrderModel(
    val order_id: String = "",
    val payment_id: String = "",
)

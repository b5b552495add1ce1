package com.fensaren.phone_order.main_order.model

/** A row of the new-order list: labels ready to show, total in cents, slot end in milliseconds. */
data class NewOrderItemModel(
    val id: String,
    val takeType: String,
    val status: String,
    val takeTypeDetailLabel: String,
    val cartQuantity: Int,
    val orderNumberLabel: String,
    val orderTotal: Long,
    val slotEndAt: Long?,
)

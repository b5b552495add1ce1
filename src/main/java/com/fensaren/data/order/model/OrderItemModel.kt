package com.fensaren.data.order.model

/** An order in the order lists; amounts in cents, duration in minutes, quantity in dishes. */
data class OrderItemModel(
    val create_at: Long = 0,
    val order_id: String = "",
    val duration: Int = 0,
    val remark: String? = null,
    val is_table_order: Boolean = false,
    val pick_up_code: String? = null,
    val type: String? = null,
    val delivery_platform: String? = null,
    val payment_method: String? = null,
    val total_price: Long = 0,
    val table_num: String? = null,
    val table_id: String? = null,
    val status: String = "",
    val employee_name: String? = null,
    val payment_status: String? = null,
    val paid_amount: Long? = null,
    val unpaid_amount: Long? = null,
    val quantity: Int = 0,
)

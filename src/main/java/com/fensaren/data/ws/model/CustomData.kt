package com.fensaren.data.ws.model

/** custom_data of a WebSocket order event: the order and the table it concerns. */
data class CustomData(
    val order_id: String = "",
    val table_id: String = "",
    val new_order_table_id: String = "",
)

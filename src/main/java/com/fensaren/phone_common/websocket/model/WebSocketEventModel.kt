package com.fensaren.phone_common.websocket.model

/** One message pushed by the backend over the WebSocket. */
data class WebSocketEventModel(
    val msg_type: String = "",
    val custom_data_type: Int = 0,
    val custom_data: String = "",
    val biz_id: String = "",
)

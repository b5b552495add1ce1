package com.fensaren.data.manage.model

/** A call for service from a table; times in milliseconds. */
data class CallServiceListItemModel(
    val record_id: String = "",
    val table_num: String = "",
    val request_option: String = "",
    val handler_name: String = "",
    val create_at: Long = 0,
    val update_at: Long = 0,
)

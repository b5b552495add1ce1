package com.fensaren.phone_common.table.model

/** A table with a new order to flag: the table's id and the order's. */
data class TableBadgeEventModel(val table_id: String, val biz_id: String)

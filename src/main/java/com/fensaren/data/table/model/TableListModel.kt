package com.fensaren.data.table.model

/** A page of tables. */
data class TableListModel(
    val items: List<TableListItemModel>? = null,
    val total: Int? = null,
)

/** A table; status "empty", "to_confirm" or "to_pay", use_duration in minutes, amounts in cents. */
data class TableListItemModel(
    var table_id: String = "",
    var shop_id: String = "",
    var table_num: String = "",
    var status: String = "",
    var order_ids: List<String>? = null,
    var use_duration: Long? = null,
    var table_order_amount: Long? = null,
    var unpaid_amount: Long? = null,
)

/** A table group to filter the list by. */
data class TableFilterGroupListItemModel(
    val group_id: String = "",
    val name: String? = null,
)

/** The free tables of a shop. */
data class EmptyTableListModel(
    val items: List<TableListItemModel>? = null,
)

/** How many tables are in each status. */
data class TableStatusListModel(
    val items: List<TableStatusCountModel>? = null,
)

data class TableStatusCountModel(
    val status: String = "",
    val count: Int = 0,
)

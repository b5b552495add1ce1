package com.fensaren.data.table.model

/** A page of tables. */
data class TableListModel(
    val items: List<TableListItemModel>? = null,
    val total: Int? = null,
)

/** A table; status is "empty" or "in_use", use_duration in minutes, unpaid_amount in cents. */
data class TableListItemModel(
    val table_id: String = "",
    val table_num: String = "",
    val status: String = "",
    val order_ids: List<String>? = null,
    val use_duration: Long? = null,
    val unpaid_amount: Long? = null,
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

package com.fensaren.data.table.model

/** The tables a scanned code opens. */
data class TableScanModel(
    val items: List<TableSimpleInfoModel>? = null,
)

/** A table found by its QR code, with its open orders. */
data class TableSimpleInfoModel(
    val table_id: String? = null,
    val table_num: String? = null,
    val order_ids: List<String>? = null,
)

/** The code belongs to a table of this shop. */
fun TableSimpleInfoModel.isShopTableCode(): Boolean = !table_id.isNullOrEmpty()

/** The order's table after a change. */
data class ChangeTableResultModel(
    val order_id: String? = null,
    val table_id: String? = null,
    val table_num: String? = null,
)

package com.fensaren.phone_report.store_order_report.model

/**
 * 表格单元格数据结构
 */
data class TableCell(
    val width: Int,
    val content: String,
    val onClick: (() -> Unit)? = null
)

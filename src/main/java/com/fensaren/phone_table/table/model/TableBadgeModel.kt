package com.fensaren.phone_table.table.model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** New orders on a table since its orders were last opened: how many, and their ids. */
class TableBadgeModel(
    val count: MutableState<Int> = mutableStateOf(0),
    var orderIdList: List<String>? = null,
)

fun TableBadgeModel.clear() {
    count.value = 0
    orderIdList = null
}

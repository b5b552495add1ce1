package com.fensaren.phone_table.table.model

/** One choice of a filter-bar dropdown: its label and the value sent with the query. */
data class FilterBarItemModel(val name: String, val value: Any?)

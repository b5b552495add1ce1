package com.fensaren.phone_table.table.ui.view

/** How a filter-bar item shows: closed with nothing chosen, open, or closed with a choice. */
enum class TablePageFilterBarStatus { Normal, DropDown, Selected }

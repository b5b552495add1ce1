package com.fensaren.data.model

/** An answer's data holding a list under "items". */
data class ItemListModel<T>(
    val items: List<T> = emptyList(),
)

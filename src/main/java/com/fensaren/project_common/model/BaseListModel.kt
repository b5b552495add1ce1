package com.fensaren.project_common.model

/** A list answer's data. */
data class BaseListModel<T>(val list: List<T>? = null)

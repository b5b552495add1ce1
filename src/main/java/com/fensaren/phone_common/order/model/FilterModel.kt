package com.fensaren.phone_common.order.model

/** One choice of a filter group; its label is a string resource or, without one, customName. */
data class FilterModel(
    val nameResourceId: Int = 0,
    val customName: String? = null,
    val value: String = "",
    val isDefault: Boolean = false,
    var isSelected: Boolean = false,
)

/** A titled group of single-choice filter conditions. */
data class FilterGroupModel(val title: String, val value: String, val conditionList: List<FilterModel>)

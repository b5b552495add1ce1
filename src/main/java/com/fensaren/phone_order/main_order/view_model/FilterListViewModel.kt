package com.fensaren.phone_order.main_order.view_model

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.lifecycle.ViewModel
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.order.model.FilterSubType
import com.fensaren.data.order.model.FilterType
import com.fensaren.phone_common.order.model.FilterGroupModel
import com.fensaren.phone_common.order.model.FilterModel
import com.fensaren.phone_order.main_order.model.choices
import com.fensaren.phone_order.main_order.model.nameRes
import com.fensaren.phone_order.main_order.model.param
import com.fensaren.phone_order.main_order.model.titleRes
import com.fensaren.phone_order.main_order.model.value
import event.FilterViewEvent

/** A history list with the filter drawer: choices are made in the drawer and take effect on apply. */
abstract class FilterListViewModel(private val types: List<FilterType>) : ViewModel(), FilterViewEvent {
    private val visible = mutableStateOf(false)

    /** Set anew on each change: the choices change in place, so the drawer must redraw them. */
    private val groups = mutableStateOf(defaultGroups(), neverEqualPolicy())

    /** The applied choices as query parameters, without the groups left at All. */
    var filterParams: Map<String, Any?> = emptyMap()
        private set

    private fun defaultGroups() = types.map { type ->
        FilterGroupModel(
            StringUtils.getString(type.titleRes), type.name,
            type.choices().map { FilterModel(it.nameRes, value = it.name, isDefault = it.value == null, isSelected = it.value == null) },
        )
    }

    /** Opens the drawer (the history tab's filter button). */
    fun show() {
        visible.value = true
    }

    override fun isVisible() = visible.value

    override fun hide() {
        visible.value = false
    }

    override fun filterGroups(): List<FilterGroupModel> = groups.value

    override fun onFilterChanged() {
        groups.value = groups.value
    }

    override fun reset() {
        groups.value = defaultGroups()
    }

    override fun applyFilter() {
        filterParams = groups.value.mapNotNull { group ->
            val choice = group.conditionList.firstOrNull { it.isSelected }?.let { FilterSubType.valueOf(it.value).value }
            choice?.let { FilterType.valueOf(group.value).param to listOf(it) }
        }.toMap()
        onFilterApplied()
    }

    /** Reloads the list with [filterParams]. */
    protected abstract fun onFilterApplied()
}

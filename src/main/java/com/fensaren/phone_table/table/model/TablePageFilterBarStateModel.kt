/*
 * Holds the table page's filter-bar state for a status dropdown and a group dropdown. Each
 * dropdown has an item list, an open flag and a selected index, and the selected item's value is
 * copied into status or groupId. The open flags and lists are Compose state, so toggling them
 * recomposes the UI, and opening one dropdown closes the other. The status items are fixed in
 * init, and group items are supplied through setGroupDataList.
 */
package com.fensaren.phone_table.table.model

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import com.blankj.utilcode.util.StringUtils
import com.fensaren.phone_table.R

class TablePageFilterBarStateModel {
    var status = ""
    var groupId = ""

    var statusDataList = mutableStateListOf<FilterBarItemModel>()
    var isDropdownStatusList = mutableStateOf(false)
    /**
     * -1 means nothing is selected, so getOrNull returns null.
     */
    var selectedStatusIndex = -1

    var groupDataList = mutableStateListOf<FilterBarItemModel>()
    var isDropdownGroupList = mutableStateOf(false)
    var selectedGroupIndex = -1

    init {
        // 默认状态
        statusDataList.add(FilterBarItemModel(StringUtils.getString(R.string.table_available), "empty"))
        statusDataList.add(FilterBarItemModel(StringUtils.getString(R.string.table_to_confirm), "to_confirm"))
        statusDataList.add(FilterBarItemModel(StringUtils.getString(R.string.table_unpaid), "to_pay"))
    }

    /**
     * Always closes the status dropdown, so only one list is ever open.
     */
    fun dropDownGroup(state: Boolean) {
        isDropdownGroupList.value = state
        isDropdownStatusList.value = false
    }

    fun dropDownStatus(state: Boolean) {
        isDropdownStatusList.value = state
        isDropdownGroupList.value = false
    }

    fun getSelectedGroupItem(): FilterBarItemModel? = groupDataList.getOrNull(selectedGroupIndex)

    fun getSelectedStatusItem(): FilterBarItemModel? = statusDataList.getOrNull(selectedStatusIndex)

    /**
     * 当选择的数据变化回调
     */
    fun selectedGroup(selectedIndex: Int) {
        selectedGroupIndex = selectedIndex
        var value: String = ""
        // For example, selectedGroup(2) sets groupId to item 2's value if that value is a String,
        // and to "" if it is not; selectedGroup(-1) clears groupId.
        if (selectedGroupIndex > -1) {
            value = (groupDataList[selectedIndex].value as? String) ?: ""
        }
        groupId = value
    }

    /**
     * 当选择的数据变化回调
     */
    fun selectedStatus(selectedIndex: Int) {
        selectedStatusIndex = selectedIndex
        status = if (selectedStatusIndex > -1) {
            // For example, selectedStatus(2) sets status to "to_pay".
            statusDataList[selectedStatusIndex].value as String
        } else {
            ""
        }
    }

    fun setGroupDataList(dataList: List<FilterBarItemModel>) {
        // An empty list is ignored, so the current groups are kept.
        if (dataList.isNotEmpty()) {
            groupDataList.clear()
            groupDataList.addAll(dataList)
        }
    }
}

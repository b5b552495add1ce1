/*
 * Draws a table page's filter bar: two equal-width tabs for status and group, with a dropdown list
 * below for whichever tab is open. All state lives in TablePageFilterBarStateModel. The views read
 * its dropdown flags and selected indices, and write changes back through
 * dropDownStatus/dropDownGroup and selectedStatus/selectedGroup. Tapping a tab toggles its
 * dropdown. Picking a row stores the index, closes the dropdown and then passes the model to the
 * caller. Index -1 means the leading "all" row rather than an entry of the model's list.
 */
package com.fensaren.phone_table.table.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.fensaren.phone_table.R
import com.fensaren.phone_table.table.model.FilterBarItemModel
import com.fensaren.phone_table.table.model.TablePageFilterBarStateModel

import modifiers.appClickable

import theme.PhoneColors
import theme.PhoneTextStyle
import theme.RoundedCorner

/**
 * Public entry point; onRefresh fires only after a row is picked, never when a dropdown is merely
 * toggled or dismissed.
 */
@Composable
fun TablePageFilterBarView(
    filterBarStateModel: TablePageFilterBarStateModel,
    onRefresh: (TablePageFilterBarStateModel) -> Unit,
) {
    // Filling the whole size lets the dropdown's mask cover everything below the bar, not just the
    // list height.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        FilterBarView(filterBarStateModel)
        // The separator and dropdown exist only while at least one of the two dropdown flags is
        // true.
        if (filterBarStateModel.isDropdownStatusList.value || filterBarStateModel.isDropdownGroupList.value) {
            Divider(thickness = 1.dp, color = PhoneColors.separator())
            FilterBarDropDownView(filterBarStateModel, onRefresh)
        }
    }
}

/**
 * Both flags are checked independently, so showing a single list relies on the model keeping at
 * most one flag true.
 */
@Composable
private fun FilterBarDropDownView(
    model: TablePageFilterBarStateModel,
    onSelected: (TablePageFilterBarStateModel) -> Unit
) {
    if (model.isDropdownStatusList.value) {
        // The selection is stored and the dropdown closed before onSelected runs, so the caller
        // receives a model that already holds the new index.
        FilterBarDropdownView(
            list = model.statusDataList,
            selectedIndex = model.selectedStatusIndex,
            onDismiss = {
                model.dropDownStatus(false)
            },
            onSelected = {
                model.selectedStatus(it)
                model.dropDownStatus(false)
                onSelected.invoke(model)
            }
        )
    }
    if (model.isDropdownGroupList.value) {
        FilterBarDropdownView(
            list = model.groupDataList,
            selectedIndex = model.selectedGroupIndex,
            onDismiss = {
                model.dropDownGroup(false)
            },
            onSelected = {
                model.selectedGroup(it)
                model.dropDownGroup(false)
                onSelected.invoke(model)
            }
        )
    }
}

@Composable
private fun FilterBarView(
    model: TablePageFilterBarStateModel
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .background(Color.White),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {

        // The label falls back to the status resource text when no item is selected. The state
        // checks run in the order DropDown, Selected, Normal: with selectedStatusIndex 2 and the
        // list closed, the tab shows Selected.
        FilterBarViewItem(
            modifier = Modifier.weight(1f),
            text = model.getSelectedStatusItem()?.name
                ?: stringResource(id = R.string.table_status),
            status = if (model.isDropdownStatusList.value) TablePageFilterBarStatus.DropDown
            else if (model.selectedStatusIndex != -1) TablePageFilterBarStatus.Selected
            else TablePageFilterBarStatus.Normal,
            onClick = { model.dropDownStatus(!model.isDropdownStatusList.value) }
        )

        FilterBarViewItem(
            modifier = Modifier.weight(1f),
            text = model.getSelectedGroupItem()?.name
                ?: stringResource(id = R.string.table_group),
            status = if (model.isDropdownGroupList.value) TablePageFilterBarStatus.DropDown
            else if (model.selectedGroupIndex != -1) TablePageFilterBarStatus.Selected
            else TablePageFilterBarStatus.Normal,
            onClick = { model.dropDownGroup(!model.isDropdownGroupList.value) }
        )

    }
}

@Composable
private fun FilterBarViewItem(
    modifier: Modifier = Modifier,
    text: String,
    status: TablePageFilterBarStatus,
    onClick: () -> Unit
) {
    // Selected and DropDown share the theme color; only Normal uses the primary text color.
    val color = when (status) {
        TablePageFilterBarStatus.Normal -> PhoneColors.textPrimary()
        else -> PhoneColors.themeColor()
    }
    // The arrow points up only while the list is open; it points down in both other states, in
    // theme color once something is selected.
    val res = when (status) {
        TablePageFilterBarStatus.Normal -> R.drawable.ic_down_normal
        TablePageFilterBarStatus.DropDown -> R.drawable.ic_up_selected
        else -> R.drawable.ic_down_selected
    }

    Row(
        modifier = modifier.appClickable { onClick.invoke() },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center
    ) {
        Text(text, style = PhoneTextStyle.fontM.copy(color = color))
        Image(
            modifier = Modifier
                .padding(start = 4.dp)
                .size(16.dp),
            painter = painterResource(res),
            contentDescription = null
        )
    }
}

/**
 * Lazy items are ordered as the "all" row at 0, a divider at 1 and list entry k at k+2. With
 * selectedIndex 3, the list first opens at lazy index 4, which is entry 2. The remembered state
 * applies this start position only when the dropdown first composes.
 */
@Composable
private fun FilterBarDropdownView(
    list: List<FilterBarItemModel>,
    selectedIndex: Int,
    onDismiss: () -> Unit,
    onSelected: (Int) -> Unit
) {

    // +1 accounts for the leading "all" item
    val state = rememberLazyListState(
        initialFirstVisibleItemIndex = if (selectedIndex > -1) selectedIndex + 1 else 0
    )
    val shape = RoundedCorner.roundedShape()

    // Tapping the mask outside the list dismisses the dropdown
    Box(
        modifier = Modifier
            .fillMaxSize()
            .appClickable { onDismiss.invoke() }
            .background(PhoneColors.mask())
    ) {
        // Height is capped at 396dp, and longer lists scroll. The top corners are squared off so
        // the list meets the bar flush, while the bottom keeps the app's rounding.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 396.dp)
                .clip(shape.copy(topStart = CornerSize(0.dp), topEnd = CornerSize(0.dp)))
                .background(Color.White),
            state = state
        ) {
            // The "all" row reports -1, the same sentinel the bar uses for "nothing selected".
            item {
                FilterDropDownViewListItem(
                    text = stringResource(R.string.common_all),
                    selected = selectedIndex == -1,
                    onClick = {
                        onSelected.invoke(-1)
                    }
                )
            }

            item {
                Divider(thickness = 1.dp, color = PhoneColors.separator())
            }

            // A divider precedes every entry except the first, because a separate divider item
            // already sits below the "all" row.
            itemsIndexed(list) { index, item ->
                if (index != 0) {
                    Divider(
                        thickness = 1.dp,
                        color = PhoneColors.separator()
                    )
                }
                FilterDropDownViewListItem(
                    text = item.name,
                    selected = index == selectedIndex,
                    onClick = { onSelected.invoke(index) },
                )
            }
        }
    }
}

/**
 * Shared row for dropdown lists; a null onClick leaves the row tappable but doing nothing.
 */
@Composable
fun FilterDropDownViewListItem(
    text: String,
    selected: Boolean,
    onClick: (() -> Unit)?,
) {
    // Clickable is applied before padding, so the 16dp padded area also responds to taps.
    Row(
        modifier = Modifier
            .appClickable { onClick?.invoke() }
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        val textStyle = PhoneTextStyle.fontL
            .copy(color = if (selected) PhoneColors.themeColor() else PhoneColors.textPrimary())
        // Weight 1f makes the text take the remaining width, which pins the tick to the end and
        // ellipsizes long names to one line.
        Text(
            modifier = Modifier.weight(1f),
            text = text,
            style = textStyle,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        // Only the selected row gets the 24dp tick, so unselected rows leave that space empty.
        if (selected) {
            Image(
                modifier = Modifier
                    .size(24.dp),
                painter = painterResource(R.drawable.ic_confirm_tick),
                contentDescription = null
            )
        }

    }
}

/*
 * Fills a lazy list with one clickable row per element of a list of arbitrary objects, serving as
 * drop-down items. An instance is itself the LazyListScope content lambda, so it can be passed
 * where that content is expected. Each row shows getName(item) and reports a tap by passing the
 * same object to onItemClick.
 */
package com.fensaren.phone_printer.add_printer.ui.page

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import modifiers.appClickable
import theme.AppColors
import theme.AppTheme

class PopupDropDownListItems(private val list:List<Any>, private val onItemClick:(Any)->Unit, val getName:(Any)->String) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        populateItems(lazyColumn)
    }

    fun populateItems(lazyColumn: LazyListScope) {
        // With key = null, rows are identified by position, so row state follows the index rather
        // than the item if the list is reordered.
        lazyColumn.items(
            count = list.size,
            key = null,
            // no content type; the item is still looked up for each index
            contentType = { list[it]; null }
        ) { index ->
            val item = list[index]

            // Background comes before padding in the modifier chain, so the white fill covers the
            // whole 60dp row, including the side padding.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(60.dp)
                    .background(Color.White)
                    .appClickable {
                        // The original object is handed back, not its display name.
                        onItemClick(item)
                    }
                    .padding(horizontal = 24.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = getName(item),
                    style = AppTheme.bodyTextStyle().copy(
                        color = AppColors.primaryText()
                    )
                )
            }
        }
    }
}

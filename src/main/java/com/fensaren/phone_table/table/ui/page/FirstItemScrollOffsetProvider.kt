/*
 * Returns the grid's current first-item scroll offset on each call, so snapshotFlow can observe
 * it.
 */
package com.fensaren.phone_table.table.ui.page

import androidx.compose.foundation.lazy.grid.LazyGridState

// 读取网格首个可见项的滚动偏移
class FirstItemScrollOffsetProvider(
    private val state: LazyGridState,
) : () -> Int {
    override fun invoke(): Int = state.firstVisibleItemScrollOffset
}

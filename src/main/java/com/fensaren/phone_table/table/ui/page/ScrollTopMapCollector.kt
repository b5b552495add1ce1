/*
 * Maps each first-item scroll offset to an at-top flag for downstream.
 */
package com.fensaren.phone_table.table.ui.page

import androidx.compose.foundation.lazy.grid.LazyGridState
import kotlinx.coroutines.flow.FlowCollector

class ScrollTopMapCollector(
    private val downstream: FlowCollector<Boolean>,
    private val state: LazyGridState,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // 仅在滚动偏移和索引均为 0 时视为位于顶部
        downstream.emit(value == 0 && state.firstVisibleItemIndex == 0)
    }
}

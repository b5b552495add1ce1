package com.fensaren.phone_report.main_report.ui.page

import androidx.compose.foundation.lazy.grid.LazyGridState
import kotlinx.coroutines.flow.FlowCollector

// Turns a scroll offset into whether the grid sits at its very top.
class FirstItemVisibleCollector(
    val downstream: FlowCollector<Boolean>,
    val state: LazyGridState
) : FlowCollector<Int> {

    override suspend fun emit(value: Int) {
        // A zero offset alone is not enough: later items also start at offset zero.
        downstream.emit(value == 0 && state.firstVisibleItemIndex == 0)
    }
}

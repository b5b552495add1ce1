/*
 * Maps a flow of scroll offsets to whether the grid is at its top, by wrapping each collector in
 * FirstItemVisibleCollector.
 */
package com.fensaren.phone_report.main_report.ui.page

import androidx.compose.foundation.lazy.grid.LazyGridState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FirstItemVisibleFlow(val upstream: Flow<Int>, val state: LazyGridState) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(FirstItemVisibleCollector(collector, state))
    }
}

/*
 * A Flow<Boolean> that turns each offset from the source into an at-top flag by wrapping the
 * downstream collector in ScrollTopMapCollector.
 */
package com.fensaren.phone_table.table.ui.page

import androidx.compose.foundation.lazy.grid.LazyGridState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ScrollTopFlow(
    private val source: Flow<Int>,
    private val state: LazyGridState,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(ScrollTopMapCollector(collector, state))
    }
}

/*
 * Writes each top-of-grid flag into Compose state, which TablePage reads to enable
 * pull-to-refresh.
 */
package com.fensaren.phone_table.table.ui.page

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

class ScrollTopCollector(
    private val isAtTop: MutableState<Boolean>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        isAtTop.value = value
    }
}

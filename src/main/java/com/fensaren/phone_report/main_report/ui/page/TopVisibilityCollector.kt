/*
 * Writes each emitted top-of-grid flag into a Compose state, so readers of it recompose.
 */
package com.fensaren.phone_report.main_report.ui.page

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

class TopVisibilityCollector(val state: MutableState<Boolean>) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        state.value = value
    }
}

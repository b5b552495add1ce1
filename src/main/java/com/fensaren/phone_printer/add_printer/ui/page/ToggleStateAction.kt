/*
 * Callback that flips a shared Boolean state on each call, for example from true to false.
 */
package com.fensaren.phone_printer.add_printer.ui.page

import androidx.compose.runtime.MutableState

@Suppress("FunctionName")
private class ToggleStateAction(
    private val state: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        state.value = !state.value
    }
}

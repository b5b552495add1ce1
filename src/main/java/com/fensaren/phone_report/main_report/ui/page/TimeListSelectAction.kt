/*
 * Sets the shared page state to the time list key and then opens the modal bottom sheet, so it can
 * be passed as a no-argument callback.
 */
package com.fensaren.phone_report.main_report.ui.page

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import bottomsheet.showSheet

class TimeListSelectAction(private val pageState: MutableState<String>, private val scope: CoroutineScope, private val sheetState: ModalBottomSheetState) :
    Function0<Unit> {
    override fun invoke() {
        pageState.value = "time_list"
        // Launched because showing the sheet suspends.
        scope.launch {
            sheetState.showSheet()
        }
    }
}

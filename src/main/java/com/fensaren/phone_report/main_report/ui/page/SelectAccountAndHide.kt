/*
 * Callback taking an index: it passes the index to the account selection and then starts hiding
 * the bottom sheet.
 */
package com.fensaren.phone_report.main_report.ui.page

import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_report.main_report.view_model.NewReportViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SelectAccountAndHide(
    private val model: NewReportViewModel,
    private val scope: CoroutineScope,
    private val state: ModalBottomSheetState,
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        // The index is not checked here, and it reaches the model before the hide coroutine
        // starts.
        model.selectAttendanceAccount(index)
        scope.launch {
            state.hide()
        }
    }
}

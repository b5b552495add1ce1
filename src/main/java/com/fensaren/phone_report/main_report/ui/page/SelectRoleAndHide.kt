/*
 * Callback taking an index: it passes the index to the role selection and then starts hiding the
 * bottom sheet.
 */
package com.fensaren.phone_report.main_report.ui.page

import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_report.main_report.view_model.NewReportViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SelectRoleAndHide(
    private val model: NewReportViewModel,
    private val scope: CoroutineScope,
    private val state: ModalBottomSheetState,
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        // This runs before the launch, so the role updates even if the scope is cancelled.
        model.selectAttendanceRole(index)
        scope.launch {
            state.hide()
        }
    }
}

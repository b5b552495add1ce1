/*
 * Zero-argument callback that sends index -1 to the role selection and then starts hiding the
 * bottom sheet.
 */
package com.fensaren.phone_report.main_report.ui.page

import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_report.main_report.view_model.NewReportViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ClearRoleAndHide(
    private val model: NewReportViewModel,
    private val scope: CoroutineScope,
    private val state: ModalBottomSheetState,
) : () -> Unit {
    override fun invoke() {
        model.selectAttendanceRole(-1)
        // If the scope is already cancelled, the role still changes but the sheet stays open.
        scope.launch {
            state.hide()
        }
    }
}

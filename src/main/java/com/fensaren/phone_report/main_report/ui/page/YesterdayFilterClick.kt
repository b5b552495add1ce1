/*
 * Click handler that switches the report's attendance filter to yesterday and closes the bottom
 * sheet.
 */
package com.fensaren.phone_report.main_report.ui.page

import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_report.main_report.model.ReportFilterTimeType
import com.fensaren.phone_report.main_report.view_model.NewReportViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class YesterdayFilterClick(
    private val viewModel: NewReportViewModel, private val scope: CoroutineScope, private val state: ModalBottomSheetState
) : () -> Unit {
    override fun invoke() {
        // The filter is applied first and synchronously; only hiding the sheet waits on a
        // coroutine.
        viewModel.selectAttendanceTimeType(ReportFilterTimeType.Yesterday)
        scope.launch { state.hide() }
    }
}

/*
 * Sets the report time filter to the month type, then closes the bottom sheet.
 */
package com.fensaren.phone_report.main_report.ui.page

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_report.main_report.model.ReportFilterTimeType
import com.fensaren.phone_report.main_report.view_model.NewReportViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterialApi::class)
class SelectMonthDismissAction(
    val viewModel: NewReportViewModel,
    val scope: CoroutineScope,
    val sheetState: ModalBottomSheetState
) : () -> Unit {

    override fun invoke() {
        // Unlike the custom range, no dates are passed.
        viewModel.setFilterTime(ReportFilterTimeType.Month)
        // The filter change happens synchronously, before the hide animation starts.
        scope.launch {
            sheetState.hide()
        }
    }
}

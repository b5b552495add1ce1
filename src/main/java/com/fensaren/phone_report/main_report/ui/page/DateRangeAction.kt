/*
 * Starts the custom date range flow: opens a date picker for the start date, whose result goes to
 * DatePickerAction for the end date, then closes the bottom sheet.
 */
package com.fensaren.phone_report.main_report.ui.page

import android.content.Context
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_report.main_report.view_model.NewReportViewModel
import datepicker.showDatePicker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterialApi::class)
class DateRangeAction(
    val context: Context,
    val viewModel: NewReportViewModel,
    val scope: CoroutineScope,
    val sheetState: ModalBottomSheetState
) : () -> Unit {

    override fun invoke() {
        showDatePicker(
            context,
            viewModel.filterState().datePickerMaxDate,
            DatePickerAction(context, viewModel)
        )
        // The hide is launched once showDatePicker returns, independent of the callbacks passed to
        // it.
        scope.launch {
            sheetState.hide()
        }
    }
}

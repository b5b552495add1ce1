/*
 * Chains the second date picker of a custom range, so the picked end date reaches the view model
 * with the earlier start date.
 */
package com.fensaren.phone_report.main_report.ui.page

import android.content.Context
import com.fensaren.phone_report.main_report.view_model.NewReportViewModel
import datepicker.showDatePicker

// Receives the start date and asks for the end date.
class DatePickerAction(
    val context: Context,
    val viewModel: NewReportViewModel
) : (Long) -> Unit {

    override fun invoke(startDate: Long) {
        // Uses the same maximum date as the first picker.
        showDatePicker(
            context,
            viewModel.filterState().datePickerMaxDate,
            CustomRangeSelectedAction(viewModel, startDate)
        )
    }
}

/*
 * Chains two date picker dialogs through nested function objects. The first picker's result is
 * carried as the start into the second picker's callback, which passes start and end to the view
 * model with the Custom time type. Both pickers open on the view model's cycle-based today date.
 */
package com.fensaren.phone_report.main_report.ui.page

import android.content.Context
import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_report.main_report.model.ReportFilterTimeType
import com.fensaren.phone_report.main_report.view_model.NewReportViewModel
import datepicker.CycleDatePicker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Asks for the start date first, then for the end date, and applies the custom range.
class CustomRangeClick(
    private val context: Context,
    private val viewModel: NewReportViewModel,
    private val scope: CoroutineScope,
    private val state: ModalBottomSheetState
) : () -> Unit {
    override fun invoke() {
        CycleDatePicker.show(
            context,
            viewModel.attendanceFilterBarState.todayDateByCycleTime.timeInMillis,
            CustomRangePickerAction(context, viewModel)
        )
        // Hiding runs right after the first picker is shown and does not wait for any date to be
        // picked.
        scope.launch { state.hide() }
    }

    class CustomRangePickerAction(
        private val context: Context,
        private val viewModel: NewReportViewModel
    ) : (Long) -> Unit {
        /**
         * time is the first pick; it becomes the start held by the second picker's callback.
         */
        override fun invoke(time: Long) {
            CycleDatePicker.show(
                context,
                viewModel.attendanceFilterBarState.todayDateByCycleTime.timeInMillis,
                CustomRangeSelectedAction(viewModel, time)
            )
        }

        /**
         * Holds the first pick so the second picker's result can be paired with it as the end of
         * the range.
         */
        class CustomRangeSelectedAction(
            private val viewModel: NewReportViewModel,
            private val start: Long
        ) : (Long) -> Unit {
            override fun invoke(end: Long) {
                viewModel.selectAttendanceTimeType(ReportFilterTimeType.Custom, start, end)
            }
        }
    }
}

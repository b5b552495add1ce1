package com.fensaren.phone_report.main_report.ui.page

import com.fensaren.phone_report.main_report.model.ReportFilterTimeType
import com.fensaren.phone_report.main_report.view_model.NewReportViewModel

// Receives the end date once the start date has been chosen.
class CustomRangeSelectedAction(
    val viewModel: NewReportViewModel,
    val startDate: Long
) : (Long) -> Unit {

    /**
     * startDate was captured from the first picker; only the end arrives here.
     */
    override fun invoke(endDate: Long) {
        viewModel.setFilterTime(ReportFilterTimeType.Custom, startDate, endDate)
    }
}

/*
 * Refreshes the view model's page when invoked as a plain no-argument back callback.
 */
package com.fensaren.phone_report.main_report.ui.page

import com.fensaren.phone_report.main_report.view_model.NewReportViewModel

class ReportBackAction(private val viewModel: NewReportViewModel) :
    Function0<Unit> {
    override fun invoke() {
        viewModel.refreshPage()
    }
}

/*
 * A Hilt fragment built on the generated Hilt_ReportFragment base. Its view is a ComposeView
 * showing NewReportPage, which is handed the fragment itself. The lazyInit and refresh overrides
 * forward to NewReportViewModel's initPage and refreshPage.
 */
package com.fensaren.phone_report.main_report.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import com.fensaren.phone_report.main_report.ui.page.NewReportPage
import com.fensaren.phone_report.main_report.view_model.NewReportViewModel
import dagger.hilt.android.AndroidEntryPoint
import theme.AppTheme

/** The main screen's report tab: loads when first shown and refreshes each time it is shown again. */
@AndroidEntryPoint
class ReportFragment : Hilt_ReportFragment() {
    /**
     * viewModels() scopes the view model to this fragment, so the page and these overrides share
     * one instance.
     */
    private val viewModel: NewReportViewModel by viewModels()

    /**
     * The page name is "report".
     */
    override fun getPageName() = "report"

    /**
     * A new ComposeView is built on each onCreateView; state lives in the view model.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply { setContent { AppTheme { NewReportPage(this@ReportFragment) } } }

    override fun lazyInit() = viewModel.initPage()

    override fun refresh() = viewModel.refreshPage()

    companion object {
        // Takes no arguments; the fragment reads none.
        fun newInstance() = ReportFragment()
    }
}

/*
 * Opens the new print page by route for a shop and period, waits for its view model to load the
 * report list, then ticks, prints and reopens it to check what the test server recorded and what
 * the page remembers. Print jobs are recorded per printer as print: plus the printer id, so a job
 * on one printer can be told apart from an empty record on another. The last test launches the
 * legacy print page directly with intent extras.
 */
package com.fensaren.phone_report

import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import com.fensaren.phone_app.di.ReportTestBase
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_report.report_print.activity.NewReportPrintActivity
import com.fensaren.phone_report.report_print.activity.ReportPrintActivity
import com.fensaren.phone_report.report_print.view_model.NewReportPrintViewModel
import navigation.Routes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.str

/** Printing the period's reports on the shop's cloud printers, as the report tab opens the print page. */
@RunWith(RobolectricTestRunner::class)
class ReportPrintTest : ReportTestBase() {
    /**
     * Waits for both a completed load and the Tax report row on screen, so that clicks in the
     * tests can find it.
     */
    private fun openPrint(shopId: String): Pair<NewReportPrintActivity, NewReportPrintViewModel> {
        Routes.open(Routes.build(Routes.NEW_REPORT_PRINT).withLong("start_time", 1_000L).withLong("end_time", 2_000L)
            .withString("shop_id", shopId).withString("shop_name", "Shop $shopId"))
        val page = next<NewReportPrintActivity>()
        val viewModel = ViewModelProvider(page)[NewReportPrintViewModel::class.java]
        waitFor { viewModel.loadState.value == LoadState.Completed && "Tax report" in texts(page) }
        return page to viewModel
    }

    @Test
    fun theTickedReportsPrintOnTheReportPrinterAndStayTicked() {
        val (page, viewModel) = openPrint("1001")
        val ticked = viewModel.selectedReports.toList()
        // By default the completed orders summary and the checkout report are ticked and the tax
        // report is not, so clicking Tax report ticks it.
        assertTrue(ticked.containsAll(listOf("in_store_completed_orders_summary", "in_store_checkout_report")) && "in_store_tax_report" !in ticked)
        click(page, "Tax report")
        click(page, "Print")
        waitFor { server.state.records("print:P2").isNotEmpty() }
        val printed = server.state.records("print:P2").single()
        // The tax report is appended after the reports that were already ticked, keeping their
        // order.
        assertEquals(ticked + "in_store_tax_report", printed.getAsJsonArray("report_types").map { it.asString })
        assertEquals(listOf("1001", "1000", "2000"), listOf("shop_id", "start_time", "end_time").map { printed.str(it) })
        assertTrue(server.state.records("print:P1").isEmpty())

        val (_, reopened) = openPrint("1001")
        // Reopening the same shop restores the last printed selection, in the same order.
        assertEquals(printed.getAsJsonArray("report_types").map { it.asString }, reopened.selectedReports.toList())
    }

    @Test
    fun aShopWithoutAReportPrinterIsSentToThePrinterSetting() {
        // For shop 1002, pressing Print shows the hint to add a cloud printer instead of sending a
        // job.
        val (page) = openPrint("1002")
        click(page, "Print")
        waitFor { "Add a cloud printer to print reports." in texts(page) }
    }

    @Test
    fun theLegacyPrintPageShowsThePeriodOfTheSectionsItIsHanded() {
        val page = launch<ReportPrintActivity>(Intent(app, ReportPrintActivity::class.java)
            .putExtra("start_time", 1_000L).putExtra("end_time", 1_000L).putExtra("summary", "{}"))
        waitFor { "Sales summary" in texts(page) && texts(page).any { it.startsWith("Period: ") } }
    }
}

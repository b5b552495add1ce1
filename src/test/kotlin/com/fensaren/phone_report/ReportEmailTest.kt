/*
 * Drives the report's send-by-email page and the scheduled report email settings through their
 * activities and view models, and checks what the test server records. Each test opens a page by
 * route or by a click, takes the next activity and its view model from ViewModelProvider, then
 * polls view model state or on-screen texts with waitFor before it asserts. A malformed or missing
 * address must show the message in bad and send nothing, while a valid one goes through.
 */
package com.fensaren.phone_report

import androidx.lifecycle.ViewModelProvider
import com.fensaren.phone_app.di.ManageScreens
import com.fensaren.phone_app.di.ReportTestBase
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_report.email.activity.ReportSendEmailActivity
import com.fensaren.phone_report.email.activity.ReportSendEmailSuccessActivity
import com.fensaren.phone_report.email.view_model.ReportSendEmailViewModel
import com.fensaren.phone_report.setting.activity.EmailReportSettingActivity
import com.fensaren.phone_report.setting.activity.ReportSettingActivity
import com.fensaren.phone_report.setting.view_model.EmailReportSettingViewModel
import navigation.Routes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.str

/** Sending a period's report by email, and the scheduled report emails, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ReportEmailTest : ReportTestBase() {
    /**
     * The validation message both tests expect on screen after a malformed or missing address.
     */
    private val bad = "Please enter a correct e-mail address"

    /** The send page as the report tab opens it for one shop, once it shows the shop's report address. */
    private fun openSendEmail(): Pair<ReportSendEmailActivity, ReportSendEmailViewModel> {
        // Opens the send page for shop 1001 over the period 1000 to 2000 ms. The wait below passes
        // only once the view model holds the shop's report address, so each test starts from a
        // loaded page.
        Routes.open(Routes.build(Routes.REPORT_SEND_EMAIL).withLong("start_time", 1_000L).withLong("end_time", 2_000L)
            .withString("shop_id", "1001").withString("supplier_id", ""))
        val page = next<ReportSendEmailActivity>()
        val viewModel = ViewModelProvider(page)[ReportSendEmailViewModel::class.java]
        waitFor { viewModel.email.value == "owner@fensaren.example" }
        return page to viewModel
    }

    @Test
    fun aCheckedAddressGetsTheShopsReportOnceAtATime() {
        val (page) = openSendEmail()
        ManageScreens.type(page, 0, "boss@example")
        click(page, "Send")
        waitFor { bad in texts(page) }
        // A malformed address is caught before any request is made, so the email record list stays
        // empty.
        assertTrue(server.state.records("email").isEmpty())

        ManageScreens.type(page, 0, "boss@example.com")
        click(page, "Send")
        val success = next<ReportSendEmailSuccessActivity>()
        waitFor { "Report sent" in texts(success) }
        assertTrue(page.isFinishing)
        val sent = server.state.records("email").single().getAsJsonObject("request")
        // The start time is sent exactly as the route gave it, and the report dimension is the
        // shop.
        assertEquals(listOf("boss@example.com", "1001", "shop", "1000"), listOf("email", "shop_id", "report_dimension", "start_time").map { sent.str(it) })

        // A second send to the same address for the same shop and period ends in a toast event
        // instead: the record count stays at one and the page stays open.
        val (again, viewModel) = openSendEmail()
        ManageScreens.type(again, 0, "boss@example.com")
        click(again, "Send")
        waitFor { viewModel.events.value?.event == "toast" }
        assertEquals(1, server.state.records("email").size)
        assertFalse(again.isFinishing)
    }

    @Test
    fun theMonthlyEmailTurnedOnStaysOn() {
        val settings = launch<ReportSettingActivity>()
        click(settings, "Report emails")
        // Takes the next settings activity with its view model, once for the first visit and again
        // after saving.
        fun open() = next<EmailReportSettingActivity>().let { it to ViewModelProvider(it)[EmailReportSettingViewModel::class.java] }
        val (page, viewModel) = open()
        waitFor { viewModel.loadState.value == LoadState.Completed }
        assertFalse(viewModel.monthlyEnable.value)
        // Turning monthly emails on with no address must fail validation on Save; typing an
        // address at input 1 then lets Save finish the page.
        viewModel.monthlyEnable.value = true
        click(page, "Save")
        waitFor { bad in texts(page) }
        ManageScreens.type(page, 1, "month@example.com")
        click(page, "Save")
        waitFor { page.isFinishing }

        click(settings, "Report emails")
        val (reopened, reloaded) = open()
        waitFor { reloaded.loadState.value == LoadState.Completed }
        // After reopening, the saved monthly address and both switches are loaded back, and no
        // validation message is shown.
        assertEquals(listOf("month@example.com"), reloaded.monthlyEmails.map { it.email.value })
        assertTrue(reloaded.monthlyEnable.value && reloaded.dailyEnable.value)
        assertTrue(bad !in texts(reopened))
    }
}

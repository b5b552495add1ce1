/*
 * Robolectric tests for the subscription reminder, the ended-plan dialog, the subscription page
 * and its store purchase, each run against its own BackendServer. Each test first rewrites
 * expire_at on shop 1002's seeded subscription record. It then builds a screen and polls with
 * awaitMain or the ManageScreens helpers until the UI or the view model reaches the expected
 * state. Purchases read the global PlayStore.paid switch, so stop resets it, closes any main
 * screen and shuts the server.
 */
package com.fensaren.phone_common.subscription

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import billing.PlayStore
import com.fensaren.phone_app.di.ManageScreens
import com.fensaren.phone_app.di.ManageScreens.click
import com.fensaren.phone_app.di.ManageScreens.texts
import com.fensaren.phone_app.di.ManageScreens.waitForText
import com.fensaren.phone_app.di.await
import com.fensaren.phone_app.di.reportNetwork
import com.fensaren.phone_app.di.signIn
import com.fensaren.phone_app.main.activity.MainActivity
import com.fensaren.phone_common.subscription.activity.SubscriptionActivity
import com.fensaren.phone_common.subscription.view_model.SubscriptionRemindViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import com.fensaren.phone_app.di.resumeCompose
import stubs.server.BackendServer
import stubs.server.objects
import stubs.server.str
import java.time.LocalDate

/** Runs the main looper until [done]. */
fun awaitMain(done: () -> Boolean) {
    // Each of up to 200 rounds calls resumeCompose, idles the main looper so posted work runs,
    // then checks done. The 25 ms sleep lets background threads progress, about five seconds of
    // sleeping in all.
    repeat(200) {
        resumeCompose()
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(25)
    }
    // A last idle runs work posted during the final sleep before the assertion fails with "timed
    // out".
    shadowOf(Looper.getMainLooper()).idle()
    assertTrue("timed out", done())
}

/** The Basic plan of shop 1002 (its manager "bangsar", auto renewal off) against the backend's real dates. */
@RunWith(RobolectricTestRunner::class)
class SubscriptionTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own server.
     */
    private val server = BackendServer().start().useInApp()
    /**
     * first throws if the seed has no subscription for shop 1002. The tests read expire_at back
     * from this object after a purchase, so their checks depend on it being the record the server
     * updates.
     */
    private val subscription = server.state.seed.objects("subscriptions").first { it.str("shop_id") == "1002" }

    /**
     * Only mainScreen sets this, so stop must tolerate null.
     */
    private var screen: ActivityController<MainActivity>? = null

    @After
    fun stop() {
        screen?.pause()?.stop()?.destroy()
        // PlayStore.paid is global and one test sets it true; resetting it keeps later purchases
        // unpaid by default.
        PlayStore.paid = false
        server.shutdown()
    }

    /** Shop 1002's manager on the main screen, with the network up as Android reports it to a new callback. */
    private fun mainScreen(): MainActivity {
        // Login comes before the activity is built so MainActivity starts signed in.
        ManageScreens.login("bangsar", "bangsar123")
        return Robolectric.buildActivity(MainActivity::class.java).setup().also { screen = it; reportNetwork() }.get()
    }

    @Test
    fun aPlanEndingInThreeDaysGetsTheReminder() {
        // Its last day the day after tomorrow: three days left, counting today.
        subscription.addProperty("expire_at", LocalDate.now().plusDays(2).toString())
        // expire_at is written before the screen exists so the first load already sees it.
        val main = mainScreen()
        waitForText(main, "Your Basic plan ends in 3 days.")
        assertTrue("Your Basic plan ends in 3 days. Renew it to keep using the app." in texts(main))
    }

    @Test
    fun anEndedPlanGetsTheDialogAndRenewOpensTheSubscriptionPage() {
        // Ended yesterday: renew opens the subscription page, where the plan shows expired.
        subscription.addProperty("expire_at", LocalDate.now().minusDays(1).toString())
        val main = mainScreen()
        waitForText(main, "Your plan has ended.")
        click(main, "Renew")
        // await retries until the Renew tap has started an activity, then hands over its intent.
        val started = await { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        val page = Robolectric.buildActivity(SubscriptionActivity::class.java, started).setup().get()
        // The plan version loads asynchronously; null means it has not loaded yet.
        awaitMain { page.viewModel.version.value != null }
        assertEquals("expired", page.viewModel.version.value?.status)
    }

    @Test
    fun aStorePurchaseIsReportedOnlyWhenPaid() {
        // SubscriptionActivity is built on its own here, so the session is signed in directly
        // instead of through MainActivity.
        signIn("bangsar", "bangsar123")
        subscription.addProperty("expire_at", LocalDate.now().minusDays(1).toString())
        val activity = Robolectric.buildActivity(SubscriptionActivity::class.java).setup().get()
        val page = activity.viewModel
        awaitMain { page.version.value != null }
        assertEquals("expired", page.version.value?.status)
        // first throws if the page lists no pos_basic_yearly product.
        val basic = page.products.first { it.productId == "pos_basic_yearly" }

        // The store answers unpaid: the page says so, the backend order stays unpaid and the plan expired.
        page.purchase(activity, basic)
        // A single toast is the page's only sign of the unpaid answer.
        awaitMain { ShadowToast.shownToastCount() == 1 }
        // single also checks that exactly one order was recorded.
        assertEquals("unpaid", server.state.records("subscription_order").single().str("status"))
        assertEquals(LocalDate.now().minusDays(1).toString(), subscription.str("expire_at"))

        // Only the store's answer changes; the same product is bought again.
        PlayStore.paid = true
        page.purchase(activity, basic)
        awaitMain { page.version.value?.status == "active" }
        // A paid yearly plan counts from today, not from yesterday's expiry, so its end becomes
        // today plus one year.
        assertEquals(LocalDate.now().plusYears(1).toString(), subscription.str("expire_at"))
    }

    @Test
    fun daysLeftCountPartDaysAsWholeOnes() {
        // The activity only serves as the owner the view model is scoped to.
        val activity = Robolectric.buildActivity(SubscriptionActivity::class.java).setup().get()
        val remind = ViewModelProvider(activity)[SubscriptionRemindViewModel::class.java]
        val hour = 3_600_000L
        val now = 1_000_000_000_000L
        // With now fixed, 36 hours ahead is 1.5 days and counts as 2. Exactly now counts as 1, and
        // 12 hours past still counts as 1.
        assertEquals(listOf(2, 1, 1), listOf(36 * hour, 0L, -12 * hour).map { remind.calculateRemainingDays(now + it, now) })
        // 168 hours is exactly 7 days and falls outside the 7-day window. One millisecond less is
        // inside, and an hour past is inside too, so the upper bound is exclusive.
        assertEquals(listOf(false, true, true), listOf(168 * hour, 168 * hour - 1, -hour).map { remind.isWithinDays(now + it, now, 7) })
    }
}

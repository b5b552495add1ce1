/*
 * Tests the demo user's trial mode on MainActivity, driven by OrderPin:Experience pushes from a
 * BackendServer started for each test instance. The demo login runs before the activity is built.
 * open shows the Unpaid page and waits for the sample order A001. The tests cover the expiry
 * prompt and renewal, the trial's end, dismissing the prompt and leaving for the shop's own
 * orders, and the countdown in the cached guide info. stop destroys the activity and clears
 * ExperienceModeManager before the server shuts down.
 */
package com.fensaren.phone_common.experience_mode

import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.fensaren.phone_app.di.ManageScreens
import com.fensaren.phone_app.di.ManageScreens.click
import com.fensaren.phone_app.di.ManageScreens.texts
import com.fensaren.phone_app.di.ManageScreens.touch
import com.fensaren.phone_app.di.ManageScreens.waitForText
import com.fensaren.phone_app.di.ManageScreens.waitUntil
import com.fensaren.phone_app.main.activity.MainActivity
import com.fensaren.phone_common.experience_mode.model.ExperienceModeGuideInfoCacheModel
import com.fensaren.phone_common.experience_mode.view_model.ExperienceModeSettingViewModel
import com.fensaren.phone_manage.manage.activity.SettingActivity
import com.google.gson.JsonParser
import experience.ExperienceModeManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.BackendServer
import stubs.server.Call
import stubs.server.createOrder

/** The demo user's trial on the main screen, from the backend's OrderPin:Experience:* pushes. */
@RunWith(RobolectricTestRunner::class)
class ExperienceModeTest {
    private val server = BackendServer().start().useInApp()
    private val screen = run {
        ManageScreens.login("demo", "demo123").getOrThrow()
        Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    @After
    fun stop() {
        screen.pause().stop().destroy()
        ExperienceModeManager.clear()
        server.shutdown()
    }

    /** The backend opens the trial when the demo user's screen connects; the Unpaid page lists the sample orders. */
    private fun open() {
        touch(screen.get(), "Unpaid")
        waitForText(screen.get(), "A001")
    }

    @Test
    fun beforeItEndsTheTrialPromptsWithTheMinutesLeftAndRenews() {
        open()
        server.push("OrderPin:Experience:BeforeExpired", "0")
        // Any count from 110 to 119 minutes passes, so the check does not hang on the exact time
        // the test took.
        waitUntil { texts(screen.get()).any { it.matches(Regex("11\\d min left")) } }
        // Only a renewal the backend accepts closes the prompt.
        click(screen.get(), "Renew")
        waitUntil { "Trial mode" !in texts(screen.get()) }
    }

    @Test
    fun theTrialsEndLeavesItAndTheTabsStay() {
        open()
        server.push("OrderPin:Experience:Off", "0")
        // Ending the trial must both turn the manager off and drop the sample order. The tab bar
        // must still switch pages afterwards.
        waitUntil { !ExperienceModeManager.isExperienceMode() && "A001" !in texts(screen.get()) }
        click(screen.get(), "Manage")
        waitUntil { screen.get().findViewById<ViewPager2>(com.fensaren.phone_app.R.id.pager)!!.currentItem == 2 }
    }

    @Test
    fun aDismissedPromptShowsAgainAndGoToMyShopLeavesForTheShopsOwnOrders() {
        val order = """{"shop_id":"1001","table_id":"102","dishes":[{"sku_id":"5001","quantity":2}]}"""
        // An order for table 102 is created in the server state with the "pos" argument before the
        // trial opens. Once the shop's own orders list, it shows as A2.
        synchronized(server.state) { server.state.createOrder(Call(JsonParser.parseString(order).asJsonObject, null), "pos") }
        open()
        server.push("OrderPin:Experience:BeforeExpired", "0")
        waitForText(screen.get(), "Go to my shop")
        // Backing out of the dialog dismisses the prompt, so the next push has to show it again
        // for the click below to find it.
        ShadowDialog.getLatestDialog().onBackPressed()
        waitUntil { "Go to my shop" !in texts(screen.get()) }
        server.push("OrderPin:Experience:BeforeExpired", "0")
        click(screen.get(), "Go to my shop")
        waitUntil { texts(screen.get()).let { "A2" in it && "A001" !in it } }
        // The main screen already open comes to the front; no second one starts.
        val main = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // Masking with just these two flags keeps any other flags on the intent out of the
        // comparison.
        val front = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        assertEquals(MainActivity::class.java.name to front, main.component!!.className to (main.flags and front))
        // Settings loads the trial's info without going back into it, and no row shows.
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup()
        // ViewModelProvider with the same owner returns the activity's own instance, so this polls
        // the one that settings screen filled.
        waitUntil { ViewModelProvider(settings.get())[ExperienceModeSettingViewModel::class.java].currentExperienceInfo() != null }
        assertFalse("Trial mode" in texts(settings.get()) || ExperienceModeManager.active)
        settings.pause().stop().destroy()
        // A socket that connects again gets no Open: the next order shows beside the shop's own.
        screen.recreate()
        // The table 103 order is the next one created, and it is expected to show as A3.
        synchronized(server.state) { server.state.createOrder(Call(JsonParser.parseString(order.replace("102", "103")).asJsonObject, null), "pos") }
        touch(screen.get(), "Unpaid")
        waitUntil { texts(screen.get()).let { "A3" in it && "A001" !in it } }
        assertFalse(ExperienceModeManager.active)
    }

    @Test
    fun theTimeLeftCountsDownFromTheFetch() {
        val day = 86_400_000L
        // Ten minutes remain as of cache time 1000 ms. At 61000, 60000 ms later, 540000 are left.
        // A day later the result is 0, not negative.
        val cache = ExperienceModeGuideInfoCacheModel(experience_remain_time = 10 * 60_000L, cache_time = 1_000L)
        assertEquals(10 * 60_000L - 60_000L, cache.remainingTime(61_000L))
        assertEquals(0L, cache.remainingTime(1_000L + day))
    }
}

package com.fensaren.phone_common.experience_mode

import androidx.viewpager2.widget.ViewPager2
import com.fensaren.phone_app.di.ManageScreens.click
import com.fensaren.phone_app.di.ManageScreens.texts
import com.fensaren.phone_app.di.ManageScreens.waitUntil
import com.fensaren.phone_app.main.activity.MainActivity
import com.fensaren.phone_common.experience_mode.model.ExperienceModeGuideInfoCacheModel
import experience.ExperienceModeManager
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import menu.MenuEventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.BackendServer
import stubs.signin.SignIn

/** The demo user's trial on the main screen, from the backend's OrderPin:Experience:* pushes. */
@RunWith(RobolectricTestRunner::class)
class ExperienceModeTest {
    private val server = BackendServer().start().useInApp()
    private val screen = run {
        SignIn.signIn(RuntimeEnvironment.getApplication(), "demo", "demo123")
        Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    @After
    fun stop() {
        screen.pause().stop().destroy()
        ExperienceModeManager.clear()
        server.shutdown()
    }

    /** The backend opens the trial as at the demo user's sign-in, once the screen's socket (opened in the background) takes pushes. */
    private fun open() {
        var menuUpdates = 0
        val scope = MainScope().apply { launch(start = CoroutineStart.UNDISPATCHED) { MenuEventBus.events.collect { menuUpdates++ } } }
        waitUntil { server.push("OrderPin:ShopMenuUpdate", "0"); menuUpdates > 0 }
        scope.cancel()
        server.push("OrderPin:Experience:Open", "0")
        waitUntil { ExperienceModeManager.isExperienceMode() }
    }

    @Test
    fun beforeItEndsTheTrialPromptsWithTheMinutesLeftAndRenews() {
        open()
        server.push("OrderPin:Experience:BeforeExpired", "0")
        waitUntil { texts(screen.get()).any { it.matches(Regex("11\\d min left")) } }
        // Only a renewal the backend accepts closes the prompt.
        click(screen.get(), "Renew")
        waitUntil { "Trial mode" !in texts(screen.get()) }
    }

    @Test
    fun theTrialsEndLeavesItAndTheTabsStay() {
        open()
        server.push("OrderPin:Experience:Off", "0")
        waitUntil { !ExperienceModeManager.isExperienceMode() }
        click(screen.get(), "Manage")
        waitUntil { screen.get().findViewById<ViewPager2>(com.fensaren.phone_app.R.id.pager)!!.currentItem == 2 }
    }

    @Test
    fun theTimeLeftCountsDownFromTheFetch() {
        val day = 86_400_000L
        val cache = ExperienceModeGuideInfoCacheModel(experience_remain_time = 10 * 60_000L, cache_time = 1_000L)
        assertEquals(10 * 60_000L - 60_000L, cache.remainingTime(61_000L))
        assertEquals(0L, cache.remainingTime(1_000L + day))
    }
}

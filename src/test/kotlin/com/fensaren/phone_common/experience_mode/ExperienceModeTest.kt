package com.fensaren.phone_common.experience_mode

import androidx.lifecycle.ViewModelProvider
import com.fensaren.phone_app.di.signIn
import com.fensaren.phone_common.experience_mode.model.ExperienceModeGuideInfoCacheModel
import com.fensaren.phone_common.experience_mode.view_model.ExperienceModeTimeoutViewModel
import com.fensaren.phone_common.experience_mode.view_model.ExperienceModeViewModel
import com.fensaren.phone_common.subscription.activity.SubscriptionActivity
import com.fensaren.phone_common.subscription.awaitMain
import event.EventBus
import experience.ExperienceModeManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.server.BackendServer

@RunWith(RobolectricTestRunner::class)
class ExperienceModeTest {
    private val server = BackendServer().start().useInApp()
    private val events = mutableListOf<String?>()
    private val collector = CoroutineScope(Dispatchers.Unconfined).apply { launch { EventBus.BUS.collect { events += it?.event } } }

    @After
    fun stop() {
        collector.cancel()
        ExperienceModeManager.clear()
        server.shutdown()
    }

    /** The demo user's trial: its time loaded at Experience:Open, the time-up prompt, renewal, and leaving at Experience:Off. */
    @Test
    fun theTrialRunsItsTimeAndEndsAtExperienceOff() {
        signIn("demo", "demo123")
        val activity = Robolectric.buildActivity(SubscriptionActivity::class.java).setup().get()
        val experience = ViewModelProvider(activity)[ExperienceModeViewModel::class.java]
        val timeout = ViewModelProvider(activity)[ExperienceModeTimeoutViewModel::class.java]
        timeout.collectTimeoutEvent()

        experience.onExperienceOpen()
        awaitMain { "refresh_shop" in events }
        assertTrue(ExperienceModeManager.isExperienceMode())
        val left = experience.currentExperienceInfo()!!.remainingTime()
        assertTrue(left in 119 * 60_000L..120 * 60_000L)

        experience.onBeforeExpired()
        awaitMain { timeout.showTimeoutState.value }
        assertEquals(2, timeout.remainingMinutes)
        timeout.renewal()
        awaitMain { !timeout.showTimeoutState.value && !timeout.loading.value }

        // As MainActivity does on OrderPin:Experience:Off and then on its "experience_mode_exit".
        experience.onExperienceOff()
        awaitMain { "experience_mode_exit" in events }
        ExperienceModeManager.clear()
        experience.exitExperienceMode()
        assertFalse(ExperienceModeManager.isExperienceMode())
    }

    @Test
    fun theTimeLeftCountsDownFromTheFetch() {
        val day = 86_400_000L
        val cache = ExperienceModeGuideInfoCacheModel(experience_remain_time = 10 * 60_000L, cache_time = 1_000L)
        assertEquals(10 * 60_000L - 60_000L, cache.remainingTime(61_000L))
        assertEquals(0L, cache.remainingTime(1_000L + day))
    }
}

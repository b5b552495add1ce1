package analytics

import android.util.Log

/** Usage events, written to the log; nothing is sent anywhere. */
object Analytics {
    fun track(event: String, vararg properties: Pair<String, Any?>) {
        Log.i("Analytics", "$event ${properties.toMap()}")
    }

    fun logRenewClick() = track("subscription_renew_click")
}

object ExperienceModeAnalytics {
    fun recordEvent() = Analytics.track("experience_mode_event")
}

/** The checkout screen's tracker. */
class AnalyticsTracker

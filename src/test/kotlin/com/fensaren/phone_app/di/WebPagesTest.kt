/*
 * Drives the manage tab's Menu web page from sign-in to close under Robolectric. The Menu click
 * yields an intent that the test launches as WebViewActivity. It then fetches the page the WebView
 * was given over HTTP and pulls out the bridge calls written in the page's script. Each call is
 * posted as a JSON message straight into the JavaScript interface registered as "__jsbridge". Each
 * answer is checked where it lands: script evaluated on the WebView, a started activity, an
 * EventBus event, or the activity finishing.
 */
package com.fensaren.phone_app.di

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.fensaren.phone_app.di.ManageScreens.click
import com.fensaren.phone_app.di.ManageScreens.login
import com.fensaren.phone_app.di.ManageScreens.manageTab
import com.fensaren.phone_app.di.ManageScreens.waitUntil
import com.fensaren.phone_common.webview.activity.WebViewActivity
import event.EventBus
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import stubs.server.BackendServer
import web.WebPageOpener

/**
 * The menu page the manage tab opens, served by the backend stand-in: its bridge calls (read from
 * the served page, as its script would send them) reach the app's bridge, and the answers come back.
 */
@RunWith(RobolectricTestRunner::class)
class WebPagesTest {
    private val server = BackendServer().start().useInApp()
    private val events = mutableListOf<String?>()
    /**
     * With Unconfined, the collector starts inside launch on the calling thread, so it is
     * subscribed while the instance is built, before the test body runs. Each event's name, or
     * null for a null event, is appended to events, which the reload step polls.
     */
    private val watcher = CoroutineScope(Dispatchers.Unconfined).apply { launch { EventBus.BUS.collect { events += it?.event } } }

    @After
    fun stop() {
        // The scope belongs to no lifecycle, so only this cancel stops the collector. It is
        // cancelled before the server shuts down.
        watcher.cancel()
        server.shutdown()
    }

    @Test
    fun menuPageReadsTheShopScansRefreshesTablesAndCloses() {
        login("owner", "owner123").getOrThrow()
        click(manageTab(), "Menu")
        // Robolectric only records started activities. The intent carrying the page's "url" extra
        // is taken from the queue and launched by hand below.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // The page never finishes loading here, so the loading indicator's frames run only as the test moves the clock.
        ShadowChoreographer.setPaused(true)
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        // Advancing the main looper 100 ms lets work posted during setup run before the view tree
        // is searched for the WebView.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val webView = webView(activity.window.decorView)!!
        waitUntil { shadowOf(webView).lastLoadedUrl == intent.getStringExtra("url") }

        // The shadow WebView loads nothing, so the page is fetched again with a plain OkHttp
        // client from the URL the WebView was given, and its body is read as text.
        val page = OkHttpClient().newCall(Request.Builder().url(shadowOf(webView).lastLoadedUrl).build()).execute().body!!.string()
        assertTrue("Stand-in for the shop's web page" in page)
        // Each match gives a method name, a flat JSON object (no nested braces) and a callback
        // name. distinctBy keeps the first call per method. Each call is rebuilt as a bridge
        // message; for example, bridge("m", {"a":1}, "cb") becomes
        // {"method":"m","params":{"a":1},"callback":"cb"}.
        val calls = Regex("""bridge\("(\w+)", (\{[^}]*\}), "(\w+)"\)""").findAll(page).distinctBy { it.groupValues[1] }
            .associate { it.groupValues[1] to """{"method":"${it.groupValues[1]}","params":${it.groupValues[2]},"callback":"${it.groupValues[3]}"}""" }
        val bridge = shadowOf(webView).getJavascriptInterface("__jsbridge")
        // postMessage is found by reflection on the interface object's runtime class, and
        // isAccessible lets it be invoked even when that class is not public. A method the page
        // never calls sends null.
        val send = { method: String -> bridge.javaClass.getMethod("postMessage", String::class.java).apply { isAccessible = true }.invoke(bridge, calls[method]) }

        send("getUserInfo")
        // The answer returns as script evaluated on the WebView, so the test polls the shadow's
        // last evaluated JavaScript for the callback's call.
        waitUntil { shadowOf(webView).lastEvaluatedJavascript.orEmpty().startsWith("Javascript:onUserInfo(") }
        assertTrue("Fensaren Kitchen Central" in shadowOf(webView).lastEvaluatedJavascript)

        send("toScan")
        assertEquals("com.fensaren.phone_scan.activity.ScanActivity", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.action)
        // The scan result is fed to WebPageOpener directly, and the wait below expects it to reach
        // the page through onScan with the same content.
        WebPageOpener.open(mapOf("content" to "TABLE-A1"))
        waitUntil { shadowOf(webView).lastEvaluatedJavascript.orEmpty().let { it.startsWith("Javascript:onScan(") && "TABLE-A1" in it } }

        send("reloadData")
        waitUntil { "refresh_table_page" in events }

        send("pageBack")
        waitUntil { activity.isFinishing }
    }

    /**
     * Searches the view tree depth first and returns the first WebView, or null when none is
     * attached.
     */
    private fun webView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { webView(view.getChildAt(it)) }
        else -> null
    }
}

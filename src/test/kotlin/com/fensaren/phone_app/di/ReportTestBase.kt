package com.fensaren.phone_app.di

import android.app.Activity
import android.content.Intent
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer

/** The backend stand-in with a signed-in owner, orders placed at it, and the app's screens read through Compose. */
abstract class ReportTestBase {
    protected val server = BackendServer().start().useInApp()
    protected val app = RuntimeEnvironment.getApplication()
    protected val token: String = ManageScreens.login("owner", "owner123").getOrThrow().token

    protected val screens = mutableListOf<ActivityController<*>>()

    /** Screens left open would keep drawing into the next test. */
    @After
    fun stop() {
        screens.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        server.shutdown()
    }

    protected fun call(path: String, body: String): JsonObject {
        val request = Request.Builder().url(server.url + path).header("Authorization", "Bearer $token")
            .post(body.toRequestBody("application/json".toMediaType())).build()
        val json = JsonParser.parseString(OkHttpClient().newCall(request).execute().body!!.string()).asJsonObject
        assertEquals(json.toString(), 0, json["code"].asInt)
        return json
    }

    /** Places an order of (sku, quantity) lines at a table of shop 1001 and pays it in cash unless [paid] is false; the amount paid. */
    protected fun order(table: String, vararg lines: Pair<String, Int>, paid: Boolean = true): Long {
        val dishes = lines.joinToString(",") { (sku, quantity) -> """{"sku_id":"$sku","quantity":$quantity}""" }
        val id = call("order/createOrder", """{"shop_id":"1001","table_id":"$table","dishes":[$dishes]}""").getAsJsonObject("data")["order_id"].asString
        if (!paid) return 0
        val bill = call("onlinePay/preCheckout", """{"shop_id":"1001","order_id":"$id"}""").getAsJsonObject("data")
        call("payment/offlinePayCheckout", """{"shop_id":"1001","amount":${bill["amount"]},"payment_channel":"cash",""" +
            """"pre_checkout_record_id":${bill["pre_checkout_record_id"]}}""")
        return bill["amount"].asLong
    }

    protected fun waitFor(done: () -> Boolean) = ManageScreens.waitUntil(done)

    protected fun texts(activity: Activity) = ManageScreens.texts(activity)

    protected fun click(activity: Activity, label: String) = ManageScreens.click(activity, label)

    protected inline fun <reified A : Activity> launch(intent: Intent? = null): A =
        Robolectric.buildActivity(A::class.java, intent ?: Intent(app, A::class.java)).setup().also { screens += it }.get()

    /** The activity the app started last, opened as the app would. */
    protected inline fun <reified A : Activity> next(): A {
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(A::class.java.name, intent.component!!.className)
        return launch(intent)
    }
}

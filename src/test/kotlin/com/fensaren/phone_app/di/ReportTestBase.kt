package com.fensaren.phone_app.di

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import com.alibaba.android.arouter.launcher.ARouter
import com.fensaren.data.login.repository.LoginRepository
import com.fensaren.data.user.repository.UserRepository
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.time.Duration
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer

/** The backend stand-in with a signed-in owner, orders placed at it, and the app's screens read through Compose. */
abstract class ReportTestBase {
    protected val server = BackendServer().start().useInApp()
    protected val app = RuntimeEnvironment.getApplication()
    private val retrofit = NetworkModule.retrofit(NetworkModule.okHttpClient(), NetworkModule.gson())
    private val users = UserRepository(app, ApiModule.userApi(retrofit))
    protected val token: String = runBlocking {
        LoginRepository(ApiModule.loginApi(retrofit), ApiModule.userApi(retrofit), users).login("owner", "owner123").getOrThrow().token
    }

    /** ARouter keeps its first application across tests unless it is taken down (debug mode only). */
    @After
    fun stop() {
        server.shutdown()
        ARouter.openDebug()
        ARouter.getInstance().destroy()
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

    protected fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /** Runs the main looper until [done] holds, for at most ten seconds. */
    protected fun waitFor(done: () -> Boolean) {
        repeat(200) { if (done()) return; idle(); Thread.sleep(50) }
        throw AssertionError("condition not met in time")
    }

    protected inline fun <reified A : Activity> launch(intent: Intent? = null): A =
        Robolectric.buildActivity(A::class.java, intent ?: Intent(app, A::class.java)).setup().get()

    /** The activity the app started last, opened as the app would. */
    protected inline fun <reified A : Activity> next(): A {
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(A::class.java.name, intent.component!!.className)
        return launch(intent)
    }

    private fun roots(view: View): List<ViewRootForTest> = when (view) {
        is ViewRootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun nodes(activity: Activity) = roots(activity.window.decorView)
        .flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false) }

    protected fun texts(activity: Activity): List<String> {
        idle()
        return nodes(activity).flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
    }

    protected fun click(activity: Activity, label: String) {
        idle()
        nodes(activity).first { node -> node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == label } == true }
            .let { generateSequence(it) { node -> node.parent }.first { node -> node.config.getOrNull(SemanticsActions.OnClick) != null } }
            .config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }
}

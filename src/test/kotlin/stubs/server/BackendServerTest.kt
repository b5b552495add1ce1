package stubs.server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

class BackendServerTest {
    private val server = BackendServer().start()
    private val client = OkHttpClient()

    @After
    fun stop() = server.shutdown()

    private fun call(path: String, body: String = "{}", token: String? = null): Response = client.newCall(
        Request.Builder().url(server.url + path).post(body.toRequestBody("application/json".toMediaType()))
            .apply { token?.let { header("Authorization", "Bearer $it") } }.build()
    ).execute()

    private fun data(path: String, body: String, token: String): JsonObject {
        val json = JsonParser.parseString(call(path, body, token).body!!.string()).asJsonObject
        assertEquals(json.toString(), 0, json["code"].asInt)
        return json
    }

    private fun login(user: String = "waiter", password: String = "waiter123") =
        data("login/login", """{"username":"$user","password":"$password"}""", "").getAsJsonObject("data")

    @Test
    fun orderAtTableIsListedBusyPushedAndPaidIntoTheReport() {
        val token = login()["token"].asString
        val events = LinkedBlockingQueue<String>()
        client.newWebSocket(Request.Builder().url(server.webSocketUrl).header("Authorization", "Bearer $token").build(),
            object : WebSocketListener() { override fun onMessage(webSocket: WebSocket, text: String) { events += text } })
        Thread.sleep(300)
        val order = data("order/createOrder", """{"shop_id":"1001","table_id":"102","dishes":[{"sku_id":"5001","quantity":2,"extras":[{"id":"6101"}]}]}""", token)
            .getAsJsonObject("data")["order_id"].asString
        assertEquals("OrderPin:NewOrder:DineIn", JsonParser.parseString(events.poll(5, TimeUnit.SECONDS)).asJsonObject["msg_type"].asString)
        assertEquals(order, data("order/getOrderList", """{"shop_id":"1001"}""", token).getAsJsonObject("data")["items"].asJsonArray[0].asJsonObject["order_id"].asString)
        val table = data("table/getTableListNoPaging", """{"shop_id":"1001","table_ids":["102"]}""", token).getAsJsonObject("data")["items"].asJsonArray[0].asJsonObject
        assertEquals("to_pay", table["status"].asString)

        val bill = data("onlinePay/preCheckout", """{"shop_id":"1001","order_id":"$order"}""", token).getAsJsonObject("data")
        // (1290 + 200) x 2 = 2980, 10% service fee 298, 6% tax 178: 3456, rounded to 5 cents.
        assertEquals(3455, bill["amount"].asLong)
        data("payment/offlinePayCheckout", """{"shop_id":"1001","amount":3455,"payment_channel":"cash","pre_checkout_record_id":"${bill["pre_checkout_record_id"].asString}"}""", token)
        val range = """"start_time":${System.currentTimeMillis() - 60_000},"end_time":${System.currentTimeMillis() + 60_000},"shop_id_list":[1001]"""
        val summary = data("report/getInStoreCompletedOrderSummary", "{$range}", token).getAsJsonObject("data")
        assertEquals(3455, summary["store_details"].asJsonArray[0].asJsonObject["paid_amount"].asLong)
        assertEquals(400, summary.getAsJsonObject("sales_details")["extra_needing_sales_total"].asLong)

        data("order/refundOrder", """{"shop_id":"1001","order_id":"$order"}""", token)
        val after = data("report/getInStoreCompletedOrderSummary", "{$range}", token).getAsJsonObject("data")["store_details"].asJsonArray[0].asJsonObject
        assertEquals(0, after["paid_quantity"].asInt)
        assertEquals(3455, after["refunded_amount"].asLong)
    }

    @Test
    fun onlySignedInTokensAreServed() {
        assertEquals(401, call("shop/shopSetting", """{"shop_id":"1001"}""", "not-a-token").code)
        val wrong = JsonParser.parseString(call("login/login", """{"username":"waiter","password":"nope"}""").body!!.string()).asJsonObject
        assertEquals(1002, wrong["code"].asInt)
        assertEquals("Mei Ling", login()["user"].asJsonObject["name"].asString)
    }
}

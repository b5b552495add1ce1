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
    fun stateChangesArePushedAndARefundLeavesTheTotals() {
        val token = login()["token"].asString
        val events = LinkedBlockingQueue<String>()
        client.newWebSocket(Request.Builder().url(server.webSocketUrl).header("Authorization", "Bearer $token").build(),
            object : WebSocketListener() { override fun onMessage(webSocket: WebSocket, text: String) { events += text } })
        Thread.sleep(300)
        val order = data("order/createOrder", """{"shop_id":"1001","table_id":"102","dishes":[{"sku_id":"5001","quantity":2,"extras":[{"id":"6101"}]}]}""", token)
            .getAsJsonObject("data")["order_id"].asString
        val pushed = JsonParser.parseString(events.poll(5, TimeUnit.SECONDS)).asJsonObject
        assertEquals("OrderPin:NewOrder:DineIn" to order, pushed["msg_type"].asString to pushed["biz_id"].asString)
        assertEquals("102", JsonParser.parseString(pushed["custom_data"].asString).asJsonObject["table_id"].asString)
        val table = data("table/getTableListNoPaging", """{"shop_id":"1001","table_ids":["102"]}""", token).getAsJsonObject("data")["items"].asJsonArray[0].asJsonObject
        assertEquals("to_pay", table["status"].asString)

        val bill = data("onlinePay/preCheckout", """{"shop_id":"1001","order_id":"$order"}""", token).getAsJsonObject("data")
        val amount = bill["amount"].asLong
        data("payment/offlinePayCheckout", """{"shop_id":"1001","amount":$amount,"payment_channel":"cash","payment_id":"${bill["pre_checkout_record_id"].asString}"}""", token)
        assertEquals("OrderPin:Order:Update", JsonParser.parseString(events.poll(5, TimeUnit.SECONDS)).asJsonObject["msg_type"].asString)
        data("order/refundOrder", """{"shop_id":"1001","order_id":"$order"}""", token)
        val range = """"start_time":${System.currentTimeMillis() - 60_000},"end_time":${System.currentTimeMillis() + 60_000},"shop_id_list":[1001]"""
        val store = data("report/getInStoreCompletedOrderSummary", "{$range}", token).getAsJsonObject("data")["store_details"].asJsonArray[0].asJsonObject
        assertEquals(0 to amount, store["paid_quantity"].asInt to store["refunded_amount"].asLong)
    }

    @Test
    fun onlySignedInTokensAreServed() {
        assertEquals(401, call("shop/shopSetting", """{"shop_id":"1001"}""", "not-a-token").code)
        assertEquals(401, client.newCall(Request.Builder().url(server.url + "ws").build()).execute().code)
        val wrong = JsonParser.parseString(call("login/login", """{"username":"waiter","password":"nope"}""").body!!.string()).asJsonObject
        assertEquals(1002, wrong["code"].asInt)
        assertEquals("Mei Ling", login()["user"].asJsonObject["name"].asString)
    }
}

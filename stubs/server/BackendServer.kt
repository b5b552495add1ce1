// Stand-in for the shop backend (its HTTP API, sign-in and WebSocket) and the GoFood platform:
// one HTTP server on 127.0.0.1 answering every call from in-memory state loaded from seed.json.
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.io.File
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap

/** An answer with a non-zero BaseModel code. */
class ApiError(val code: Int, message: String, val data: Any? = null) : Exception(message)

/** A platform answer sent as it is, outside the BaseModel envelope. */
class Raw(val body: Any?)

/** One request: the query parameters and the JSON body as one set of named values. */
class Call(val params: JsonObject, val user: JsonObject?) {
    fun opt(name: String): String? = params.get(name)?.takeIf { !it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
    fun str(name: String) = opt(name) ?: ""
    fun long(name: String) = opt(name)?.toDoubleOrNull()?.toLong()
    fun bool(name: String) = opt(name)?.let { it == "true" || it == "1" } ?: false
    fun list(name: String): List<String> = when (val e = params.get(name)) {
        null, is com.google.gson.JsonNull -> emptyList()
        is JsonArray -> e.map { if (it.isJsonPrimitive) it.asString else it.toString() }
        else -> e.asString.split(',').map { it.trim() }.filter { it.isNotEmpty() }
    }
    fun objects(name: String): List<JsonObject> = (params.get(name) as? JsonArray)?.filterIsInstance<JsonObject>().orEmpty()
    val shopId get() = opt("shop_id") ?: list("shop_ids").firstOrNull() ?: list("shop_id_list").firstOrNull() ?: user?.str("shop_id") ?: ""
}

/** Handlers by path: "<area>/<methodName>" for the backend, platform paths for GoFood. */
class Routes {
    val map = HashMap<String, (Call) -> Any?>()
    fun on(vararg paths: String, handler: (Call) -> Any?) = paths.forEach { map[it] = handler }
}

class BackendServer(seed: File = File(System.getProperty("backend.seed", "stubs/server/seed.json"))) {
    private val gson = Gson()
    private val web = MockWebServer()
    private val sockets = ConcurrentHashMap.newKeySet<WebSocket>()
    val state = State(JsonParser.parseString(seed.readText()).asJsonObject, ::push)
    private val routes = Routes().apply {
        orderRoutes(state); reportRoutes(state); shopRoutes(state); goFoodRoutes(state); goFoodCodeRoutes(state)
    }

    val url get() = "http://127.0.0.1:${web.port}/"
    val webSocketUrl get() = "ws://127.0.0.1:${web.port}/ws"

    fun start(port: Int = 0): BackendServer {
        web.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = answer(request)
        }
        web.start(InetAddress.getByName("127.0.0.1"), port)
        return this
    }

    fun shutdown() = web.shutdown()

    /** Points the app's api.ApiEnvironment (base URL, WebSocket URL, GoFood restaurant) at this server. */
    fun useInApp(): BackendServer {
        api.ApiEnvironment.baseUrl = url
        api.ApiEnvironment.webPageUrl = url + "h5"
        api.ApiEnvironment.goFoodRestaurantId = state.seed.child("go_food").str("restaurant_id")
        return this
    }

    /** Sends one OrderPin message to every connected device (or to those given); false when there was none. */
    fun push(msgType: String, bizId: String, customType: Int = 0, custom: Any? = null, to: Collection<WebSocket> = sockets): Boolean {
        val message = mapOf(
            "msg_type" to msgType, "custom_data_type" to customType,
            "custom_data" to (custom?.let(gson::toJson) ?: ""), "biz_id" to bizId,
        )
        to.forEach { it.send(gson.toJson(message)) }
        return to.isNotEmpty()
    }

    private fun answer(request: RecordedRequest): MockResponse {
        val url = request.requestUrl ?: return MockResponse().setResponseCode(400)
        val path = url.encodedPath.trim('/')
        webPage(request.method, path)?.let { return it }
        val token = request.getHeader("Authorization")?.removePrefix("Bearer")?.trim() ?: url.queryParameter("token")
        val user = synchronized(state) { state.tokens[token] }
        if (path == "ws") return if (user == null) MockResponse().setResponseCode(401) else upgrade(user)
        val handler = routes.map[path] ?: return MockResponse().setResponseCode(404)
        // Platform paths such as mocha/v3/orders need the same backend sign-in token as the shop's
        // own calls, and the GoFood access token handed out by goFood/checkValidateCode and
        // goFood/refreshToken is never checked here, unlike GoFood, which authorises calls to its
        // API with its own access tokens rather than the shop backend's.
        if (user == null && path != "login/login" && !path.startsWith("webhook/")) return MockResponse().setResponseCode(401)
        val result = try {
            synchronized(state) { handler(Call(params(request), user)) }.let {
                if (it is Raw) return json(it.body)
                mapOf("code" to 0, "msg" to "success", "reason" to "", "data" to it)
            }
        } catch (e: ApiError) {
            mapOf("code" to e.code, "msg" to (e.message ?: ""), "reason" to (e.message ?: ""), "data" to e.data)
        }
        return json(result)
    }

    private fun json(body: Any?) = MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(body))

    private fun params(request: RecordedRequest): JsonObject {
        val params = JsonObject()
        val body = request.body.readUtf8()
        if (body.isNotBlank()) {
            when (val parsed = runCatching { JsonParser.parseString(body) }.getOrNull()) {
                is JsonObject -> parsed.entrySet().forEach { (k, v) -> params.add(k, v) }
                null -> Unit
                else -> params.add("body", parsed)
            }
        }
        val url = request.requestUrl!!
        url.queryParameterNames.forEach { name ->
            val values = url.queryParameterValues(name).filterNotNull()
            val value: JsonElement = if (values.size == 1) JsonPrimitive(values[0]) else JsonArray().apply { values.forEach(::add) }
            params.add(name, value)
        }
        return params
    }

    /** The first app of a demo user that connects after the trial opened with none connected is told it is open. */
    private fun upgrade(user: JsonObject) = MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            sockets.add(webSocket)
            if (synchronized(state) { state.experience.takeWaitingOpen(user) }) push("OrderPin:Experience:Open", user.str("user_id"), to = listOf(webSocket))
        }
        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            sockets.remove(webSocket); webSocket.close(1000, null)
        }
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) { sockets.remove(webSocket) }
    })
}

package api

/** Where the backend is: the HTTP base URL and the WebSocket URL on the same host. */
object ApiEnvironment {
    val instance get() = this

    var baseUrl: String = "http://127.0.0.1:8080/"

    val webSocketUrl: String get() = baseUrl.replaceFirst("http", "ws") + "ws"

    /** Where the shop's web pages are served (opened as <webPageUrl>/#/<page path>). */
    var webPageUrl: String = "https://mp.storefront.example"

    /** Environment name sent to the GoFood endpoints. */
    var environment: String = "production"

    /** The shop's GoFood restaurant id. */
    var goFoodRestaurantId: String = ""

    fun getRestaurantId(): String = goFoodRestaurantId
}

package polling

/** What the GoFood polling keeps across PollService instances: the shop and the platforms to resume. */
object PollStore {
    @Volatile
    private var shopId = ""
    private val pending = mutableSetOf<String>()

    fun saveShopId(shopId: String) {
        this.shopId = shopId
    }

    fun savedShopId(): String = shopId

    /** The platforms whose polling stopped with the service, resumed when it is created again. */
    fun pendingPlatforms(): MutableSet<String> = pending
}

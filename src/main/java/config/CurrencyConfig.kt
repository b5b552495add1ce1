package config

/** The shop's currency, from the shipped settings ("currency"). */
object CurrencyConfig {
    val instance get() = this

    private val setting get() = RemoteConfig.getConfigMap()["currency"] as? Map<*, *> ?: emptyMap<String, Any?>()

    fun currencyCode(): String = setting["code"] as? String ?: "USD"

    fun currency(): String = currencyCode()

    fun getCurrency(): String = currencyCode()

    fun currencyName(): String = setting["name"] as? String ?: currencyCode()

    fun decimalPlaces(): Int = (setting["decimal_places"] as? Number)?.toInt() ?: 2

    fun rounding(): Int = (setting["rounding"] as? Number)?.toInt() ?: 0
}

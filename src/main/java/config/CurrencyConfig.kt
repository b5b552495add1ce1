/*
 * Holds the signed-in shop's currency setting, assigned from outside, and reads it with fallbacks.
 * A missing setting, missing field or non-numeric text gives code USD, a name equal to the code, 2
 * decimal places and rounding 0.
 */
package config

import com.fensaren.data.shop.model.CurrencySettingModel

/** The signed-in shop's currency, from its payment setting as last loaded (ShopRepository.getShopPaymentSetting). */
object CurrencyConfig {
    val instance get() = this

    var setting: CurrencySettingModel? = null

    fun currencyCode(): String = setting?.currency_code ?: "USD"

    fun currency(): String = currencyCode()

    fun getCurrency(): String = currencyCode()

    fun currencyName(): String = setting?.currency_name ?: currencyCode()

    fun decimalPlaces(): Int = setting?.decimal_places?.toIntOrNull() ?: 2

    fun rounding(): Int = setting?.rounding?.toIntOrNull() ?: 0
}

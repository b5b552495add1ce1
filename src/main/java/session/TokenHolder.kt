/*
 * Holds the session token in a volatile field, so a write on one thread is seen by readers on
 * other threads; it also gives the locale's country and random UUID ids.
 */
package session

import java.util.Locale
import java.util.UUID

/** The signed-in session's token, sent as the Authorization header. */
object TokenHolder {
    val instance get() = this

    @Volatile
    var token: String = ""

    fun token(): String = token

    fun getCountry(): String = Locale.getDefault().country

    fun getCountryCode(): String = getCountry()

    fun isDevEnvironment(): Boolean = false

    fun isDeliveryBlocked(): Boolean = false

    fun newId(): String = UUID.randomUUID().toString()
}

// Stand-in for GoFood's outlet validation: the code GoFood would text the merchant is kept here;
// checking the right code connects the platform's outlet to the asking shop and hands out its tokens.
package stubs.server

import com.google.gson.JsonObject
import kotlin.random.Random

fun Routes.goFoodCodeRoutes(s: State) {
    val codes = s.records("go_food_code")
    on("goFood/reSendValidateCode") { c ->
        codes.removeIf { it.str("shop_id") == c.shopId }
        codes += JsonObject().apply { addProperty("shop_id", c.shopId); addProperty("code", Random.nextInt(100000, 999999).toString()) }
        Raw(mapOf("success" to true))
    }
    on("goFood/checkValidateCode") { c ->
        val right = codes.any { it.str("shop_id") == c.shopId && it.str("code") == c.str("code") }
        if (right) s.seed.child("go_food").addProperty("shop_id", c.shopId)
        Raw(s.goFoodTokens(right))
    }
}

/** A new access token and a new refresh token (kept to check the next refresh) when [valid]. */
fun State.goFoodTokens(valid: Boolean): Map<String, Any?> {
    if (valid) seed.child("go_food").addProperty("refresh_token", nextId())
    return mapOf("success" to valid, "data" to if (valid) mapOf("access_token" to nextId(), "refresh_token" to seed.child("go_food").str("refresh_token")) else null)
}

// Stand-in for GoFood's outlet validation: the code GoFood would text the merchant is kept here;
// checking the right code connects the platform's outlet to the asking shop.
package stubs.server

import com.google.gson.JsonObject
import kotlin.random.Random

fun Routes.goFoodCodeRoutes(s: State) {
    val codes = s.records("go_food_code")
    on("goFood/reSendValidateCode") { c ->
        codes.removeIf { it.s("shop_id") == c.shopId }
        codes += JsonObject().apply { addProperty("shop_id", c.shopId); addProperty("code", Random.nextInt(100000, 999999).toString()) }
        Raw(mapOf("success" to true))
    }
    on("goFood/checkValidateCode") { c ->
        val right = codes.any { it.s("shop_id") == c.shopId && it.s("code") == c.str("code") }
        if (right) s.seed.o("go_food").addProperty("shop_id", c.shopId)
        Raw(mapOf("success" to right))
    }
}

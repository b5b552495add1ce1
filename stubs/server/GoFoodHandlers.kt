// Stand-in for the GoFood delivery platform (its order list pages, order detail, driver time,
// ready and reject, answering in the platform's own JSON from the seeded platform orders) and for
// the backend's goFood calls that take the platform's data in as online orders.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * Platform orders are JSON objects in the seed's go_food node, found by order_number. advance lets
 * a status move only from the listed states (otherwise ApiError 12009) and adds one to the order's
 * version. On the backend side, an Order is matched by origin go_food and a remark equal to the
 * platform number. takeIn builds that Order, with dish lines looked up by sku id, or updates its
 * status. Unless force is set, it skips an already known order whose stored go_food_version is not
 * older than the pushed one. After that it records the version and pushes a new-order or update
 * event. stale lists the pushed orders whose detail still needs taking in.
 */
private fun State.platform() = seed.child("go_food")
private fun State.platformOrders() = platform().objects("orders")
private fun State.platformOrder(id: String) = platformOrders().firstOrNull { it.str("order_number") == id } ?: notFound("GoFood order $id")

/** Moves a platform order on and bumps its version, as the platform does. */
private fun State.advance(id: String, status: String, vararg from: String): JsonObject {
    val o = platformOrder(id)
    if (o.str("status") !in from) throw ApiError(12009, "order status abnormal")
    o.addProperty("status", status); o.addProperty("version", o.long("version") + 1)
    return o
}

private fun State.backendOrder(platformId: String) = orders.firstOrNull { it.origin == "go_food" && it.remark == platformId }

/** Takes a platform order in as the shop's online order, or updates the one taken in before. */
private fun State.takeIn(shopId: String, data: JsonObject, version: Long, force: Boolean) {
    val id = data.str("order_number")
    val known = backendOrder(id)
    if (known != null && !force && records("go_food_version").any { it.str("id") == id && it.long("version") >= version }) return
    val order = known ?: Order(nextId(), shopId, if (data.str("service_type") == "pickup") "take-away" else "delivery", "go_food",
        null, null, id.takeLast(4), "GoFood", millis(data.str("created_at")), remark = id, delivery_fee = data.long("delivery_fee")).also {
        it.sub_orders += SubOrder(nextId(), it.create_at, "CONFIRMED", data.objects("items").map { line ->
            val (category, dish) = dishes(shopId).firstOrNull { (_, d) -> d.objects("sku_list").any { it.str("id") == line.str("external_id") } } ?: (JsonObject() to JsonObject())
            Item(nextId(), dish.str("id"), line.str("external_id"), category.str("id"), line.str("name"), "", line.long("price"), line.long("quantity").toInt(), emptyList(), false)
        }.toMutableList())
        orders += it
    }
    order.status = when (data.str("status")) { "COMPLETED" -> "PAID"; "NEW" -> "UNCONFIRMED"; "ONGOING" -> "UNPAID"; else -> "CANCELLED" }
    if (!order.open) order.closed_at = order.closed_at ?: now()
    records("go_food_version").removeIf { it.str("id") == id }
    records("go_food_version") += JsonObject().apply { addProperty("id", id); addProperty("version", version) }
    if (known == null) push("OrderPin:NewOnlineOrder:Delivery", order.order_id, 0, null) else orderEvent("OrderPin:Order:Update", order)
}

/** The platform orders this shop lacks or holds at an older version. */
private fun State.stale(list: List<JsonObject>) = list.filter { o ->
    records("go_food_version").none { it.str("id") == o.str("order_number") && it.long("version") >= o.long("version") }
}.map { mapOf("order_id" to it.str("order_number"), "version" to it.long("version")) }

fun Routes.goFoodRoutes(s: State) {
    on("mocha/v3/orders") { c ->
        val limit = (c.long("limit") ?: 10).toInt(); val pageNum = (c.long("page") ?: 1).toInt()
        val all = s.platformOrders().filter { c.opt("status") == null || it.str("status") == c.str("status") }
        val next = if (pageNum * limit < all.size) "mocha/v3/orders?restaurant_id=${c.str("restaurant_id")}&status=${c.str("status")}&limit=$limit&page=${pageNum + 1}" else null
        Raw(mapOf("orders" to all.drop((pageNum - 1) * limit).take(limit), "next_page" to next))
    }
    on("goFood/orderDetailRequest", "goFood/orderDetailList") { c -> Raw(s.platformOrder(c.str("order_id"))) }
    on("goFood/driverTimeRequest", "goFood/driverTimeOrderList") { c ->
        Raw(mapOf("orders" to c.str("orderNumbers").split(',').map { s.platformOrder(it.trim()) }.map {
            mapOf("order_number" to it.str("order_number"), "driver" to it.get("driver"))
        }))
    }
    on("goFood/deliveryReady", "goFood/pickupReady") { c -> Raw(mapOf("success" to true, "order" to s.advance(c.str("order_id"), "COMPLETED", "ONGOING"))) }
    on("goFood/rejectOrder") { c -> Raw(mapOf("success" to true, "order" to s.advance(c.str("order_id"), "REJECTED", "NEW", "ONGOING"))) }
    on("goFood/acceptOrder") { c -> s.advance(c.str("order_id"), "ONGOING", "NEW"); null }
    on("goFood/merchantConfig") { _ -> Raw(mapOf("success" to true, "data" to mapOf("restaurant_id" to s.platform().str("restaurant_id")))) }
    on("goFood/refreshToken") { c ->
        val valid = s.platform().has("refresh_token") && c.str("refresh_token") == s.platform().str("refresh_token")
        Raw(s.goFoodTokens(valid))
    }
    on("goFood/openStatus") { _ -> Raw(mapOf("success" to true, "data" to mapOf("is_open" to !s.platform().has("closed")))) }
    on("goFood/changeShopStatus") { c ->
        if (c.bool("is_open")) s.platform().remove("closed") else s.platform().addProperty("closed", true)
        Raw(mapOf("success" to true))
    }

    on("goFood/deliveryPlatformStatus", "goFood/getDeliveryPlatformStatus") { c ->
        mapOf("status" to if (s.platform().str("shop_id") == c.shopId) "connected" else "disconnected")
    }
    on("goFood/getOrderList") { c ->
        mapOf("order_id_list" to s.records("go_food_version").filter { v -> s.backendOrder(v.str("id"))?.shop_id == c.shopId }
            .map { mapOf("order_id" to it.str("id"), "version" to it.long("version")) })
    }
    on("goFood/querySyncOrderList") { c -> mapOf("order_id_list" to s.stale(s.platformOrders().filter { c.shopId == s.platform().str("shop_id") })) }
    on("goFood/orderListPush", "goFood/pushOrderList") { c ->
        val data = JsonParser.parseString(c.str("origin_data")).asJsonObject
        mapOf("req_order_list" to s.stale((data.get("orders") as? JsonArray)?.filterIsInstance<JsonObject>().orEmpty()), "next_page" to data.str("next_page"))
    }
    on("goFood/orderDetailPush", "goFood/orderDetailAndPush") { c ->
        s.takeIn(c.shopId, JsonParser.parseString(c.str("origin_data")).asJsonObject, c.long("version") ?: 0, c.bool("force")); null
    }
    on("goFood/driverTimePush", "goFood/pushDriverTime") { c ->
        JsonParser.parseString(c.str("origin_data")).asJsonObject.objects("orders").forEach { d ->
            s.records("driver_time").removeIf { it.str("order_number") == d.str("order_number") }; s.records("driver_time") += d
        }
        null
    }
}

// State of the backend stand-in: the seed plus the orders, payments and other records its calls make,
// with the figures (order fares, table status) computed from them.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId

fun JsonObject.str(name: String): String = get(name)?.takeIf { it.isJsonPrimitive }?.asString ?: ""
fun JsonObject.long(name: String): Long = get(name)?.takeIf { it.isJsonPrimitive }?.asDouble?.toLong() ?: 0
fun JsonObject.bool(name: String): Boolean = get(name)?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false
fun JsonObject.child(name: String): JsonObject = getAsJsonObject(name) ?: JsonObject()
fun JsonObject.objects(name: String): List<JsonObject> = (get(name) as? JsonArray)?.filterIsInstance<JsonObject>().orEmpty()

fun notFound(what: String): Nothing = throw ApiError(1001, "$what not found")
fun now() = System.currentTimeMillis()
fun millis(iso: String) = OffsetDateTime.parse(iso).toInstant().toEpochMilli()
fun dayMillis(date: String) = LocalDate.parse(date).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()

/** A time the app sends in seconds or milliseconds, as milliseconds. */
fun millisOf(t: Long?) = t?.let { if (it < 100_000_000_000) it * 1000 else it }

/** A chosen extra; kind is "needing" or "option", group the menu group it comes from. */
class Extra(val id: String, val name: String, val sale_price: Long, val quantity: Int, val kind: String, val group: JsonObject)

class Item(
    val id: String, val spu_id: String, val sku_id: String, val category_id: String, val name: String, val spec: String,
    var sale_price: Long, val quantity: Int, val extras: List<Extra>, val is_open_price: Boolean,
    var weight: Double? = null, var status: String = "normal", var return_quantity: Int = 0,
) {
    val unit get() = sale_price + extras.sumOf { it.sale_price * it.quantity }
    val count get() = if (status == "canceled") 0 else quantity - return_quantity
}

class SubOrder(val sub_order_id: String, val create_at: Long, var status: String, val items: MutableList<Item>)

class Order(
    val order_id: String, val shop_id: String, val order_type: String, val origin: String,
    var table_id: String?, var table_num: String?, val pick_up_code: String, val creator: String,
    val create_at: Long = now(), var status: String = "UNPAID", val sub_orders: MutableList<SubOrder> = mutableListOf(),
    var remark: String = "", var closed_at: Long? = null, var reason: String? = null, var delivery_fee: Long = 0,
    /** The temporary charges as the checkout sent them ({name, amount}). */
    var charge_list: List<JsonObject> = emptyList(),
) {
    /** The temporary charges' sum. */
    val charges get() = charge_list.sumOf { it.long("amount") }
    val items get() = sub_orders.flatMap { it.items }
    val open get() = status == "UNPAID" || status == "UNCONFIRMED"
}

class Payment(
    val payment_id: String, val order_id: String, val shop_id: String, val amount: Long, val payment_channel: String,
    val payment_method: String, val payment_time: Long = now(), var status: String = "paid", var refund_time: Long? = null,
)

class Fare(
    val dishes_total: Long, val extra_total: Long, val service_fee: Long, val package_fee: Long, val dishes_taxes: Long,
    val is_sale_price_inclusive_tax: Boolean, val delivery_fee: Long, val round_down: Long, val payable_amount: Long,
    val paid_total: Long, val unpaid_total: Long,
)

class State(val seed: JsonObject, val push: (String, String, Int, Any?) -> Boolean) {
    val tokens = HashMap<String?, JsonObject>()
    val shops = seed.objects("shops")
    val users = seed.objects("users").toMutableList()
    val roles = seed.objects("roles")
    val tables = seed.objects("tables")
    val categories = seed.objects("categories")
    val printers = seed.objects("printers").toMutableList()
    val callService = seed.objects("call_service").onEach { it.addProperty("status", "unhandled") }.toMutableList()
    val orders = mutableListOf<Order>()
    val payments = mutableListOf<Payment>()
    val records = HashMap<String, MutableList<JsonObject>>()
    val experience = Experience(this)
    private var seq = 20000L

    fun nextId() = (++seq).toString()
    fun records(kind: String) = records.getOrPut(kind) { mutableListOf() }
    fun shop(id: String) = shops.firstOrNull { it.str("shop_id") == id } ?: notFound("shop $id")
    fun setting(shopId: String, part: String): JsonObject = seed.child("settings").child(shopId).also { if (it.size() == 0) notFound("shop $shopId") }.child(part)
    fun order(id: String) = orders.firstOrNull { it.order_id == id } ?: notFound("order $id")
    fun table(id: String) = tables.firstOrNull { it.str("table_id") == id } ?: notFound("table $id")
    fun role(user: JsonObject) = roles.first { it.str("role_id") == user.str("role_id") }
    fun dishes(shopId: String) = categories.filter { it.str("shop_id") == shopId }.flatMap { c -> c.objects("dishes_list").map { c to it } }

    /** Open orders of a table, the oldest first. */
    fun tableOrders(tableId: String) = orders.filter { it.table_id == tableId && it.open }

    fun tableStatus(tableId: String) = tableOrders(tableId).let { open ->
        when {
            open.isEmpty() -> "empty"
            open.any { o -> o.sub_orders.any { it.status == "UNCONFIRMED" } } -> "to_confirm"
            else -> "to_pay"
        }
    }

    fun paid(o: Order) = payments.filter { it.order_id == o.order_id && it.status == "paid" }.sumOf { it.amount }

    fun fare(o: Order): Fare {
        val pay = setting(o.shop_id, "payment")
        val dishes = o.items.sumOf { it.sale_price * it.count }
        val extras = o.items.sumOf { (it.unit - it.sale_price) * it.count }
        val fee = pay.child("service_fee").takeIf { it.bool("is_open") && o.order_type == "in-store" }?.let { (dishes + extras) * it.long("rate") / 100 } ?: 0
        val pack = pay.child("package_fee").takeIf { it.bool("is_open") && o.order_type == "take-away" }?.long("amount") ?: 0
        val tax = pay.child("tax_setting")
        val inclusive = tax.bool("is_dishes_inclusive_tax")
        val rate = if (tax.bool("is_open")) tax.long("tax_rate") else 0
        val taxes = if (inclusive) (dishes + extras) * rate / (100 + rate) else (dishes + extras) * rate / 100
        val total = dishes + extras + fee + pack + o.delivery_fee + if (inclusive) 0 else taxes
        val payable = round(total, pay.child("rounding_setting")) + o.charges
        val paid = paid(o)
        return Fare(dishes, extras, fee, pack, taxes, inclusive, o.delivery_fee, total + o.charges - payable, payable, paid, maxOf(0, payable - paid))
    }

    private fun round(amount: Long, rule: JsonObject): Long {
        if (!rule.bool("is_open")) return amount
        val unit = mapOf("five_percent" to 5L, "tenths" to 10L, "units" to 100L, "tens" to 1000L, "hundreds" to 10_000L,
            "five_hundred" to 50_000L, "thousands" to 100_000L)[rule.str("precision")] ?: 1L
        val down = amount / unit * unit
        return when (rule.str("rule")) {
            "floor" -> down
            "ceil" -> if (down == amount) amount else down + unit
            else -> if ((amount - down) * 2 >= unit) down + unit else down
        }
    }

    /** The signed-in user as the app keeps it. */
    fun userModel(u: JsonObject): Map<String, Any?> {
        val role = role(u)
        val shop = shop(u.str("shop_id"))
        return mapOf(
            "user_id" to u.str("user_id"), "username" to u.str("username"), "name" to u.str("name"), "nickname" to u.str("nickname"),
            "shop_id" to shop.str("shop_id"), "shop_name" to shop.str("name"), "supplier_id" to shop.str("supplier_id"),
            "country" to shop.str("country"), "role" to if (role.bool("supplier")) "supplier" else "shop",
            "shop_source" to "pos", "permissions" to role.get("permissions"),
        )
    }
}

// Backend stand-in's order, table, checkout and payment calls (the areas order, table, checkout,
// payment and onlinePay), each answered from and applied to the State.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

private const val TABLE_EVENT = 100002

/** Tells the devices an order changed: a table badge for a table order, a refresh otherwise. */
fun State.orderEvent(type: String, o: Order) = if (o.table_id != null) {
    push(type, o.order_id, TABLE_EVENT, mapOf("order_id" to o.order_id, "table_id" to o.table_id))
} else push(type, o.order_id, 0, null)

fun State.createOrder(c: Call, origin: String = "pos"): Order {
    val shopId = c.shopId
    val tableId = c.opt("table_id")?.takeIf { it.isNotEmpty() }
    val table = tableId?.let(::table)
    val items = c.objects("dishes").map { line -> item(shopId, line) }
    if (items.isEmpty()) throw ApiError(1001, "no dishes")
    items.forEach { takeStock(shopId, it) }
    val sub = SubOrder(nextId(), now(), if (origin == "pos") "CONFIRMED" else "UNCONFIRMED", items.toMutableList())
    val open = tableId?.let(::tableOrders)?.firstOrNull()
    val order = open ?: Order(
        nextId(), shopId, c.opt("order_type") ?: if (table != null) "in-store" else "take-away", origin,
        tableId, table?.str("table_num"), (orders.count { it.shop_id == shopId } + 1).toString().padStart(3, '0'),
        c.user?.str("name") ?: "", remark = c.str("remark"),
    ).also { orders += it }
    order.sub_orders += sub
    if (sub.status == "UNCONFIRMED") order.status = "UNCONFIRMED"
    orderEvent(if (open != null) "OrderPin:NewOrder:SubOrder" else "OrderPin:NewOrder:DineIn", order)
    return order
}

private fun State.sku(shopId: String, skuId: String) =
    dishes(shopId).firstOrNull { (_, d) -> d.objects("sku_list").any { it.str("id") == skuId } }?.let { (c, d) -> Triple(c, d, d.objects("sku_list").first { it.str("id") == skuId }) }
        ?: notFound("sku $skuId")

/** Takes an ordered line from a counted stock; the dish sells out at zero. */
private fun State.takeStock(shopId: String, i: Item) {
    val (_, dish, sku) = sku(shopId, i.sku_id)
    val stock = sku.get("stock")?.asInt ?: return
    sku.addProperty("stock", stock - i.quantity)
    if (stock == i.quantity) {
        sku.addProperty("stock_status", "sold_out")
        push("OrderPin:UpdateDishes", dish.str("id"), 0, null)
    }
}

/** One order line from the menu. */
private fun State.item(shopId: String, line: JsonObject): Item {
    val skuId = line.str("sku_id")
    val (category, dish, sku) = sku(shopId, skuId)
    val quantity = line.long("quantity").toInt().coerceAtLeast(1)
    val stock = sku.get("stock")?.asInt
    if (sku.str("stock_status") != "in_stock" || (stock != null && stock < quantity)) {
        throw ApiError(12018, "sold out", mapOf("error_dishes_items" to listOf(mapOf("id" to skuId, "spu_name" to dish.str("name")))))
    }
    val combo = JsonObject().apply { addProperty("name", dish.str("name")) }
    val choices = dish.objects("extra_needing_list").flatMap { g -> g.objects("values").map { Triple(it, "needing", g) } } +
        (dish.objects("extra_option_list") + dish.objects("pizza_builder_steps").flatMap { it.objects("items") }.map { it.child("extra_option") })
            .flatMap { g -> g.objects("values").map { Triple(it, "option", g) } } +
        dish.objects("products").map { Triple(it.deepCopy().apply { addProperty("sale_price", it.long("price_diff")) }, "option", combo) }
    val extras = line.objects("extras").map { e ->
        val (v, kind, group) = choices.firstOrNull { it.first.str("id") == e.str("id") } ?: notFound("extra ${e.str("id")}")
        Extra(v.str("id"), v.str("name"), v.long("sale_price"), e.long("quantity").toInt().coerceAtLeast(1), kind, group)
    }
    val open = dish.bool("is_open_price")
    return Item(
        nextId(), dish.str("id"), skuId, category.str("id"), dish.str("name"), sku.child("spec").str("name"),
        if (open && line.has("sale_price")) line.long("sale_price") else sku.long("sale_price"), quantity, extras, open,
        line.get("weight")?.asDouble,
    )
}

/** Records a payment with the order's temporary charges (those of its checkout); the order settles when its fare is paid in full. */
fun State.pay(o: Order, amount: Long, channel: String, method: String, charges: List<JsonObject> = o.charge_list): Payment {
    if (o.status == "PAID") throw ApiError(12036, "order already paid")
    if (!o.open) throw ApiError(12009, "order status abnormal")
    val unpaid = fare(o).unpaid_total + charges.sumOf { it.long("amount") } - o.charges
    if (amount <= 0 || amount > unpaid) throw ApiError(12011, "amount error")
    val channels = setting(o.shop_id, "payment").objects("pay_channel_list").filter { it.bool("is_open") }.map { it.str("enum") }
    if (channel !in channels) throw ApiError(21010, "payment channel not supported")
    o.charge_list = charges
    val payment = Payment(nextId(), o.order_id, o.shop_id, amount, channel, method).also { payments += it }
    if (amount == unpaid) {
        o.status = "PAID"; o.closed_at = payment.payment_time
    }
    orderEvent("OrderPin:Order:Update", o)
    return payment
}

fun State.payResult(p: Payment, o: Order) = mapOf(
    "amount" to p.amount, "checkout_record_id" to p.payment_id, "currency" to setting(o.shop_id, "payment").child("currency_setting").str("currency_code"),
    "payment_channel" to p.payment_channel, "payment_sub_channel" to p.payment_method, "payment_form" to "offline",
    "payment_id" to p.payment_id, "payment_record_id" to p.payment_id, "payment_time" to p.payment_time,
    "payment_status" to p.status, "is_order_closed" to (o.status == "PAID"), "is_sync" to true, "order_id" to o.order_id,
)

private fun extraGroups(i: Item, kind: String) = i.extras.filter { it.kind == kind }.groupBy { it.group.str("name") }.map { (name, list) ->
    mapOf("id" to list[0].group.str("id"), "name" to name,
        "values" to list.map { mapOf("id" to it.id, "name" to it.name, "sale_price" to it.sale_price, "quantity" to it.quantity) })
}

fun State.itemModel(o: Order, i: Item) = mapOf(
    "id" to i.id, "status" to i.status, "spu_id" to i.spu_id, "spu_name" to i.name, "sku_id" to i.sku_id, "sku_name" to i.spec,
    "quantity" to i.quantity, "return_quantity" to i.return_quantity, "is_open_price" to i.is_open_price, "weight" to i.weight,
    "is_inclusive_tax" to setting(o.shop_id, "payment").child("tax_setting").bool("is_dishes_inclusive_tax"),
    "fare" to mapOf("sale_price" to i.sale_price, "origin_sale_price" to i.sale_price, "item_sale_price" to i.unit, "sub_total" to i.unit * i.count),
    "spec" to mapOf("name" to i.spec), "extra_needing_list" to extraGroups(i, "needing"), "extra_option_list" to extraGroups(i, "option"),
)

fun State.subOrderModel(o: Order, s: SubOrder) = mapOf(
    "id" to s.sub_order_id, "shop_id" to o.shop_id, "parent_order_id" to o.order_id, "type" to o.order_type, "origin" to o.origin,
    "status" to s.status, "table_num" to o.table_num, "create_at" to s.create_at, "order_by" to o.creator, "is_table_order" to (o.table_id != null),
    "dishes_item_info" to mapOf("total" to s.items.sumOf { it.count }, "items" to s.items.map { itemModel(o, it) }),
)

private fun State.taxes(o: Order, amount: Long) = setting(o.shop_id, "payment").child("tax_setting").takeIf { it.bool("is_open") }
    ?.let { listOf(mapOf("name" to it.str("name"), "rate" to it.str("tax_rate"), "amount" to amount)) }.orEmpty()

/** The order's fare as the order and table details answer it. */
fun State.fareModel(o: Order): Map<String, Any?> {
    val f = fare(o)
    return mapOf(
        "dishes_total" to f.dishes_total + f.extra_total, "dishes_taxes" to taxes(o, f.dishes_taxes),
        "service_fee" to mapOf("amount" to f.service_fee, "cal_method" to mapOf("is_taxable" to false)), "package_fee" to f.package_fee,
        "additional_costs" to o.charge_list,
        "special_discount_list" to emptyList<Any>(), "discount_amount" to 0, "discount_total" to 0,
        "is_sale_price_inclusive_tax" to f.is_sale_price_inclusive_tax, "unpaid_total" to f.unpaid_total, "coupon_total" to 0,
        "round_down_total" to f.round_down, "order_total" to f.payable_amount, "receivable_total" to f.payable_amount,
    )
}

fun State.tableInfo(o: Order) = o.table_id?.let(::table).let { t ->
    mapOf("table_id" to o.table_id, "table_num" to o.table_num, "table_code" to t?.str("table_code"),
        "group_name" to seed.objects("table_groups").firstOrNull { it.str("group_id") == t?.str("group_id") }?.str("name"))
}

/** The order detail; forPrint gives the flat fare the phone's receipt template reads. */
fun State.orderDetail(o: Order, forPrint: Boolean = false): Map<String, Any?> {
    val f = fare(o)
    fun unpaid(x: Long) = if (f.payable_amount == 0L) 0 else x * f.unpaid_total / f.payable_amount
    val records = payments.filter { it.order_id == o.order_id && it.status == "paid" }
        .map { mapOf("amount" to it.amount, "pay_channel" to it.payment_channel, "pay_sub_channel" to it.payment_method, "payment_form" to "offline", "pay_at" to it.payment_time) }
    return mapOf(
        "id" to o.order_id, "status" to o.status, "type" to o.order_type, "pick_up_code" to o.pick_up_code,
        "fare" to if (forPrint) mapOf("dishes_total" to f.dishes_total + f.extra_total, "order_total" to f.payable_amount, "package_fee" to f.package_fee,
            // Only taxes on top of the dishes: inclusive ones are already in the dish prices.
            "service_fee" to f.service_fee, "dishes_taxes" to if (f.is_sale_price_inclusive_tax) emptyList() else taxes(o, f.dishes_taxes),
            "additional_costs" to o.charge_list) else fareModel(o),
        "payment" to mapOf("payment_method" to "offline", "offline_payment" to mapOf(
            // What the payment is payable: what is left while the order is open, the whole fare once it is paid.
            "payable_amount" to if (o.open) f.unpaid_total else f.payable_amount, "pay_records" to records, "pay_amount_infos" to records,
            "unpaid_package_fee" to unpaid(f.package_fee), "unpaid_service_fee" to mapOf("amount" to unpaid(f.service_fee)),
            "unpaid_dishes_taxes" to taxes(o, unpaid(f.dishes_taxes)), "paid_service_fee" to mapOf("amount" to f.service_fee - unpaid(f.service_fee)),
            "paid_dishes_taxes" to taxes(o, f.dishes_taxes - unpaid(f.dishes_taxes)), "coupon_total" to 0, "round_down_amount" to f.round_down,
        )),
        "flag" to mapOf("is_split_checkout" to (records.size > 1)), "sub_order_list" to o.sub_orders.map { subOrderModel(o, it) },
        "table" to tableInfo(o), "employee" to mapOf("remark" to o.creator), "times" to mapOf("create_at" to o.create_at),
        "paying_info" to records("lock").firstOrNull { it.str("order_id") == o.order_id }?.str("paying_info"), "remark" to o.remark,
    )
}

fun State.orderItem(o: Order) = fare(o).let { f ->
    mapOf(
        "order_id" to o.order_id, "status" to o.status, "type" to o.order_type, "table_num" to o.table_num, "table_id" to o.table_id,
        "is_table_order" to (o.table_id != null), "pick_up_code" to o.pick_up_code, "create_at" to o.create_at, "remark" to o.remark,
        "duration" to (now() - o.create_at) / 60_000, "delivery_platform" to o.origin.takeIf { it == "go_food" }, "payment_method" to (paymentMethod(o) ?: "offline"),
        "total_price" to f.payable_amount, "employee_name" to o.creator, "payment_status" to if (f.unpaid_total == 0L) "paid" else "unpaid",
        "paid_amount" to f.paid_total, "unpaid_amount" to f.unpaid_total, "quantity" to o.items.sumOf { it.count },
    )
}

/** How an order was paid: "cash" when every payment was in cash, "online" when any was not; null before any. */
fun State.paymentMethod(o: Order) = payments.filter { it.order_id == o.order_id }.takeIf { it.isNotEmpty() }
    ?.let { list -> if (list.all { it.payment_channel == "cash" }) "cash" else "online" }

/** An online order's delivery status, from the order's own status. */
private val Order.deliveryStatus get() = when (status) {
    "UNCONFIRMED" -> "to_accept"; "UNPAID" -> "preparing"; "PAID" -> "completed"; else -> "cancelled"
}

fun State.onlineOrderItem(o: Order) = mapOf(
    "order_id" to o.order_id, "meal_number" to o.pick_up_code, "status" to o.deliveryStatus, "platform" to "gofood",
    "delivery_method" to if (o.order_type == "take-away") "self_pick_up" else "platform_delivery", "order_at" to o.create_at,
    "amount_display" to "%s %.2f".format(setting(o.shop_id, "payment").child("currency_setting").str("currency_code"), fare(o).payable_amount / 100.0),
)

fun page(c: Call, all: List<Any?>): Map<String, Any?> {
    val size = (c.long("page_size") ?: 20).toInt()
    val num = (c.long("page_num") ?: c.long("page_no") ?: 1).toInt()
    return mapOf("items" to all.drop((num - 1) * size).take(size), "total" to all.size, "page_num" to num)
}

fun State.tableItem(t: JsonObject, withAmount: Boolean = true): Map<String, Any?> {
    val open = tableOrders(t.str("table_id"))
    return mapOf(
        "table_id" to t.str("table_id"), "table_num" to t.str("table_num"), "table_code" to t.str("table_code"),
        "group_id" to t.str("group_id"), "seats" to t.long("seats"), "status" to tableStatus(t.str("table_id")),
        "order_ids" to open.map { it.order_id },
        "unpaid_amount" to if (withAmount) open.sumOf { fare(it).unpaid_total } else null,
        "use_duration" to (open.minOfOrNull { it.create_at }?.let { (now() - it) / 60_000 } ?: 0),
    )
}

fun Routes.orderRoutes(s: State) {
    on("order/createOrder") { c -> s.createOrder(c).let { mapOf("order_id" to it.order_id, "sub_order_id" to it.sub_orders.last().sub_order_id) } }
    on("order/getOrderDetail") { c -> s.orderDetail(s.order(c.str("order_id"))) }
    on("order/fetchOrderDetail") { c -> s.orderDetail(s.order(c.str("order_id")), forPrint = true) }
    on("order/getOrderList") { c ->
        val statuses = c.list("status"); val types = c.list("order_type"); val methods = c.list("payment_method")
        val online = c.opt("is_online")?.toBoolean(); val keyword = c.str("keyword")
        page(c, s.orders.filter {
            it.shop_id == c.shopId && (statuses.isEmpty() || it.status in statuses) && (types.isEmpty() || it.order_type in types) &&
                (methods.isEmpty() || s.paymentMethod(it) in methods) && (online == null || (it.origin == "go_food") == online) &&
                (keyword.isEmpty() || it.pick_up_code.contains(keyword) || it.table_num?.contains(keyword, true) == true)
        }.sortedByDescending { it.create_at }.map(s::orderItem))
    }
    on("order/getOnlineOrderList") { c ->
        val statuses = c.list("delivery_status"); val methods = c.list("delivery_method"); val keyword = c.str("keyword")
        page(c, s.orders.filter { it.shop_id == c.shopId && it.origin == "go_food" && (keyword.isEmpty() || it.pick_up_code.contains(keyword)) }
            .map(s::onlineOrderItem).filter { (statuses.isEmpty() || it["status"] in statuses) && (methods.isEmpty() || it["delivery_method"] in methods) }
            .sortedByDescending { it["order_at"] as Long })
    }
    on("order/cancelOrder") { c ->
        val o = s.order(c.str("order_id"))
        if (!o.open || s.paid(o) > 0) throw ApiError(12009, "order status abnormal")
        o.status = "CANCELLED"; o.closed_at = now(); o.reason = c.opt("cancel_reason")
        s.orderEvent("OrderPin:Order:Update", o); null
    }
    fun subOrder(id: String) = s.orders.firstNotNullOfOrNull { o -> o.sub_orders.firstOrNull { it.sub_order_id == id }?.let { o to it } } ?: notFound("sub order $id")
    on("order/getSubOrderDetail") { c -> subOrder(c.str("sub_order_id")).let { (o, sub) -> s.subOrderModel(o, sub) } }
    on("order/updateSubOrderStatus") { c ->
        val (o, sub) = subOrder(c.str("sub_order_id"))
        val status = c.str("status")
        if (!o.open || sub.status != "UNCONFIRMED" || status !in listOf("CONFIRMED", "CANCELLED")) throw ApiError(12009, "order status abnormal")
        sub.status = status
        if (status == "CANCELLED") sub.items.forEach { it.status = "canceled" }
        if (o.sub_orders.none { it.status == "UNCONFIRMED" }) o.status = if (o.sub_orders.all { it.status == "CANCELLED" }) "CANCELLED" else "UNPAID"
        if (!o.open) o.closed_at = now()
        s.orderEvent("OrderPin:Order:Update", o); null
    }
    on("order/refundOrder") { c ->
        val o = s.order(c.str("order_id"))
        if (o.status != "PAID") throw ApiError(12009, "order status abnormal")
        o.status = "REFUNDED"; o.reason = c.opt("reason")
        s.payments.filter { it.order_id == o.order_id }.forEach { it.status = "refunded"; it.refund_time = now() }
        s.orderEvent("OrderPin:Order:Update", o); null
    }
    on("order/getOpenPriceList") { c ->
        val o = s.order(c.str("order_id"))
        mapOf("items" to o.items.filter { it.is_open_price && it.status == "normal" }.map {
            mapOf("id" to it.id, "spu_name" to it.name, "sku_name" to it.spec, "quantity" to it.count, "price" to it.sale_price,
                "weight" to it.weight, "is_change_price" to (it.weight != null || s.records("open_price").any { r -> r.str("id") == it.id }),
                "extra_needing_list" to extraGroups(it, "needing"), "extra_option_list" to extraGroups(it, "option"))
        })
    }
    on("order/updateDishesOpenPrice") { c ->
        val o = s.order(c.str("order_id"))
        val item = o.items.firstOrNull { it.id == c.str("dish_id") && it.is_open_price } ?: notFound("dish ${c.str("dish_id")}")
        item.sale_price = c.long("price") ?: item.sale_price
        s.records("open_price") += JsonObject().apply { addProperty("id", item.id) }
        c.opt("weight")?.toDoubleOrNull()?.let { item.weight = it }
        s.orderEvent("OrderPin:Order:Update", o); null
    }

    on("table/getTableListNoPaging") { c ->
        val groups = c.list("group_ids"); val ids = c.list("table_ids"); val statuses = c.list("status"); val num = c.str("table_num")
        page(c, s.tables.filter { t ->
            t.str("shop_id") == c.shopId && (groups.isEmpty() || t.str("group_id") in groups) && (ids.isEmpty() || t.str("table_id") in ids) &&
                (num.isEmpty() || t.str("table_num").contains(num, true)) && (statuses.isEmpty() || s.tableStatus(t.str("table_id")) in statuses)
        }.map { s.tableItem(it, c.opt("need_table_order_amount") != "false") })
    }
    on("table/getTableFilterGroupList") { c -> mapOf("items" to s.seed.objects("table_groups").filter { it.str("shop_id") == c.shopId }) }
    on("table/queryAllEmptyTableList") { c ->
        mapOf("items" to s.tables.filter { it.str("shop_id") == c.shopId && s.tableStatus(it.str("table_id")) == "empty" }.map { s.tableItem(it) })
    }
    on("table/queryTableStatusCount") { c ->
        val shopTables = s.tables.filter { it.str("shop_id") == c.shopId }
        mapOf("items" to listOf("empty", "to_confirm", "to_pay").map { st -> mapOf("status" to st, "count" to shopTables.count { s.tableStatus(it.str("table_id")) == st }) })
    }
    on("table/getTableDetail") { c ->
        val o = s.order(c.str("order_id"))
        mapOf(
            "id" to o.order_id, "shop_id" to o.shop_id, "status" to o.status, "type" to o.order_type, "fare" to s.fareModel(o),
            "table" to s.tableInfo(o), "pick_up_code" to o.pick_up_code, "create_at" to o.create_at, "remark" to o.remark,
            "new_sub_orders" to o.sub_orders.filter { it.status == "UNCONFIRMED" }.map { s.subOrderModel(o, it) },
            "his_sub_orders" to o.sub_orders.filter { it.status != "UNCONFIRMED" }.map { s.subOrderModel(o, it) },
            "is_open_price" to o.items.any { it.is_open_price }, "is_inclusive_tax" to s.fare(o).is_sale_price_inclusive_tax, "online_pay" to false,
        )
    }
    on("table/changeOrderTable") { c ->
        val o = s.order(c.str("order_id"))
        val target = s.table(c.str("target_table_id"))
        if (!o.open || s.tableOrders(target.str("table_id")).isNotEmpty()) throw ApiError(12009, "table busy")
        o.table_id = target.str("table_id"); o.table_num = target.str("table_num")
        s.orderEvent("OrderPin:Order:Update", o)
        mapOf("order_id" to o.order_id, "table_id" to o.table_id, "table_num" to o.table_num)
    }
    on("table/closeTable") { c ->
        val open = s.tableOrders(c.str("table_id"))
        if (open.any { s.fare(it).payable_amount > 0 }) throw ApiError(12009, "table has unpaid orders")
        open.forEach { it.status = "CANCELLED"; it.closed_at = now(); s.orderEvent("OrderPin:Order:Update", it) }
        null
    }
    on("table/queryTableScanResult") { c ->
        mapOf("items" to s.tables.filter { it.str("table_code") == c.str("code") || it.str("table_id") == c.str("table_id") }.map { s.tableItem(it) })
    }
    on("table/queryTableSimpleInfo") { c ->
        val t = s.tables.firstOrNull { it.str("shop_id") == c.shopId && it.str("table_code") == c.str("table_code") } ?: notFound("table")
        s.tableItem(t, false)
    }
    on("table/returnDishes") { c ->
        val o = s.orders.firstOrNull { o -> o.sub_orders.any { it.sub_order_id == c.str("sub_order_id") } } ?: notFound("sub order")
        if (!o.open) throw ApiError(12009, "order status abnormal")
        val sub = o.sub_orders.first { it.sub_order_id == c.str("sub_order_id") }
        c.objects("dishes_items").forEach { line ->
            val item = sub.items.firstOrNull { it.id == line.str("id") } ?: notFound("dish ${line.str("id")}")
            item.return_quantity = (item.return_quantity + line.long("num").toInt()).coerceAtMost(item.quantity)
            if (item.return_quantity == item.quantity) item.status = "food_back"
        }
        s.orderEvent("OrderPin:Order:Update", o); null
    }

    on("onlinePay/preCheckout") { c ->
        val o = s.order(c.str("order_id"))
        if (!o.open) throw ApiError(if (o.status == "PAID") 12036 else 12009, "order status abnormal")
        val charges = c.objects("additional_charges_list")
        val unpaid = s.fare(o).unpaid_total + charges.sumOf { it.long("amount") } - o.charges
        val record = JsonObject().apply {
            addProperty("pre_checkout_record_id", s.nextId()); addProperty("order_id", o.order_id); add("charges", JsonArray().apply { charges.forEach(::add) })
            val asked = c.long("amount") ?: c.params.child("fare").get("submit_amount")?.asLong?.takeIf { it > 0 }
            addProperty("amount", asked?.coerceAtMost(unpaid) ?: unpaid); addProperty("status", "PENDING")
        }
        s.records("pre_checkout") += record
        record
    }
    fun record(id: String?) = s.records("pre_checkout").firstOrNull { it.str("pre_checkout_record_id") == id }
    fun preCheckout(id: String) = record(id) ?: notFound("checkout $id")
    fun payOrder(c: Call, amount: Long?, channel: String, method: String): Map<String, Any?> {
        val record = c.opt("pre_checkout_record_id")?.let(::preCheckout) ?: record(c.opt("payment_id"))
        val o = s.order(record?.str("order_id") ?: c.opt("order_id") ?: c.params.child("inner_checkout_data").str("order_id"))
        val payment = s.pay(o, amount ?: record?.long("amount") ?: 0, channel, method, record?.objects("charges") ?: o.charge_list)
        record?.addProperty("status", "PAID_FINISH"); record?.addProperty("payment_id", payment.payment_id)
        return s.payResult(payment, o)
    }
    on("payment/offlinePayCheckout") { c -> payOrder(c, c.long("amount"), c.str("payment_channel"), c.str("payment_method")) }
    /** Stripe telling the backend that a PaymentIntent of a pre-checkout succeeded. */
    on("webhook/stripe") { c -> payOrder(c, c.long("amount"), "stripe", "connect") }
    on("checkout/preOfflineCheckout") { c ->
        val record = preCheckout(c.str("payment_id"))
        val lock = s.records("lock").firstOrNull { it.str("order_id") == record.str("order_id") }
        if (lock != null && lock.str("ecr_id") != c.str("ecr_id")) throw ApiError(1014, "ongoing transaction")
        payOrder(Call(JsonObject().apply { addProperty("pre_checkout_record_id", record.str("pre_checkout_record_id")) }, c.user),
            c.long("amount"), c.str("payment_channel"), c.str("payment_form"))
    }
    on("checkout/queryOfflinePayCheckout") { c ->
        val record = preCheckout(c.opt("pre_checkout_record_id") ?: c.str("preCheckoutRecordId"))
        val payment = s.payments.firstOrNull { it.payment_id == record.str("payment_id") }
            ?: throw ApiError(21011, "payment not completed")
        if (payment.payment_channel != c.str("payment_channel")) throw ApiError(21010, "payment channel not supported")
        s.payResult(payment, s.order(payment.order_id))
    }
    on("checkout/pollingStripePayResult", "payment/pollingStripePayResult") { c ->
        val record = preCheckout(c.str("pre_checkout_id"))
        mapOf("status" to record.str("status"), "payment_id" to record.str("payment_id"))
    }
    on("checkout/getStripePayConnectionToken") { c ->
        val stripe = s.setting(c.shopId, "payment").objects("pay_channel_list").firstOrNull { it.str("enum") == "stripe" && it.bool("is_open") }
            ?: throw ApiError(21010, "stripe not supported")
        // The secret is put together here from the shop id and a counter, and the account id from
        // the shop id, so Stripe would not accept either of them, unlike a Stripe Terminal
        // backend, whose connection token is created by Stripe's API for a real account.
        mapOf("secret" to "pst_${c.shopId}_${s.nextId()}", "account_id" to "acct_${c.shopId}", "payment_type" to stripe.str("method_enum"), "application_fee_info" to null)
    }
    on("checkout/getPayDeviceList") { c ->
        val devices = s.seed.objects("pay_devices").filter {
            it.str("shop_id") == c.shopId && (c.str("platform").isEmpty() || it.str("platform") == c.str("platform")) &&
                (c.str("method").isEmpty() || it.str("method") == c.str("method"))
        }
        mapOf("is_need_cancel" to false, "device_list" to devices)
    }
    on("checkout/getCheckoutHistory") { c ->
        mapOf("items" to s.payments.filter { it.order_id == c.str("order_id") }.map { p -> s.payResult(p, s.order(p.order_id)) })
    }
    on("checkout/orderCheckoutLock") { c ->
        val o = s.order(c.str("order_id"))
        if (!o.open) throw ApiError(12009, "order status abnormal")
        val locks = s.records("lock")
        locks.firstOrNull { it.str("order_id") == o.order_id }?.let { if (it.str("ecr_id") != c.str("ecr_id")) throw ApiError(1014, "ongoing transaction"); locks -= it }
        locks += JsonObject().apply { listOf("order_id", "ecr_id", "paying_info").forEach { addProperty(it, c.str(it)) } }
        null
    }
    on("checkout/orderCheckoutUnLock") { c ->
        s.records("lock").removeIf { it.str("order_id") == c.str("order_id") }; null
    }
}

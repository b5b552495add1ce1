// Backend stand-in's report and shift calls (areas report and changeSchedule): every figure is summed
// from the orders, payments and shifts in the State for the asked shops and time range.
package stubs.server

import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.ZoneId
import kotlin.math.roundToLong

private fun Call.shops() = (list("shop_id_list") + list("shop_ids") + list("shop_id")).distinct().ifEmpty { listOf(shopId) }

/** The asked time range: start_time/end_time (or from_time/to_time), or a date_type with its days or dates. */
private fun Call.range(): LongRange {
    val start = millisOf(long("start_time") ?: long("from_time"))
    val end = millisOf(long("end_time") ?: long("to_time"))
    if (start != null && end != null) return start..end
    fun day(v: String) = v.toLongOrNull()?.let { millisOf(it)!! } ?: dayMillis(v)
    if (str("date_type") == "custom") return day(str("start_date"))..(day(str("end_date")) + 86_399_999)
    val today = LocalDate.now().minusDays(long("before_days") ?: 0).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
    return today..now()
}

/** A share of the whole as a fraction of 1, to four places (0.3333). */
private fun rate(part: Long, whole: Long) = if (whole == 0L) 0.0 else (part * 10_000.0 / whole).roundToLong() / 10_000.0

private class Scope(val s: State, c: Call) {
    val shops = c.shops()
    val range = c.range()
    val types = (c.list("order_types") + c.list("order_type")).filter { it != "all" }.map { mapOf("in" to "in-store", "out" to "take-away")[it] ?: it }
    val platforms = c.list("delivery_platforms")
    fun orders(online: Boolean? = null) = s.orders.filter {
        it.shop_id in shops && (online == null || (it.origin == "go_food") == online) && (types.isEmpty() || it.order_type in types) &&
            (platforms.isEmpty() || it.origin in platforms)
    }
    val paid get() = orders().filter { it.status == "PAID" && it.closed_at in range }
    fun paid(online: Boolean) = orders(online).filter { it.status == "PAID" && it.closed_at in range }
    fun open(online: Boolean) = orders(online).filter { it.open && it.create_at in range }
    fun refunded(online: Boolean) = orders(online).filter { o -> o.status == "REFUNDED" && s.payments.any { it.order_id == o.order_id && it.refund_time in range } }
    val items get() = paid.flatMap { it.items }.filter { it.count > 0 }
}

/** Sales per group of dish lines, with each group's share of the total. */
private fun ranking(items: List<Item>, key: (Item) -> String, name: (Item) -> String, idName: String): List<Map<String, Any?>> {
    val amount = items.sumOf { it.unit * it.count }; val quantity = items.sumOf { it.count.toLong() }
    return items.groupBy(key).map { (id, lines) ->
        val a = lines.sumOf { it.unit * it.count }; val q = lines.sumOf { it.count.toLong() }
        mapOf(idName to id, "name" to name(lines[0]), "sales_amount" to a, "sales_quantity" to q,
            "sales_amount_rate" to rate(a, amount), "sales_quantity_rate" to rate(q, quantity))
    }
}

private fun State.completed(sc: Scope, online: Boolean): Map<String, Any?> {
    val paid = sc.paid(online); val fares = paid.map(::fare)
    val taxes = sc.shops.map { id -> setting(id, "payment").child("tax_setting").str("name") }.distinct().map { name ->
        mapOf("name" to name, "amount" to paid.filter { setting(it.shop_id, "payment").child("tax_setting").str("name") == name }.sumOf { fare(it).dishes_taxes })
    }
    val dishes = fares.sumOf { it.dishes_total }; val extras = fares.sumOf { it.extra_total }
    val sales = if (online) mapOf(
        "product_sales_total" to dishes + extras, "coupon_total" to 0, "delivery_fee" to fares.sumOf { it.delivery_fee },
        "extra_fee_list" to emptyList<Any>(), "package_fee" to fares.sumOf { it.package_fee }, "service_fee" to fares.sumOf { it.service_fee },
        "dishes_taxes" to taxes,
    ) else mapOf(
        "product_sales_total" to dishes, "extra_needing_sales_total" to extras, "discount_total" to 0, "coupon_total" to 0,
        "special_discount_list" to emptyList<Any>(), "additional_costs_total_list" to emptyList<Any>(), "temporary_charge_total" to paid.sumOf { it.charges },
        "package_fee_total" to fares.sumOf { it.package_fee }, "service_fee_total" to fares.sumOf { it.service_fee },
        "dishes_taxes" to taxes, "round_down_total" to fares.sumOf { it.round_down }, "net_sales_amount" to dishes + extras,
    )
    val refunded = sc.refunded(online)
    return mapOf("sales_details" to sales, "store_details" to sc.shops.map { id ->
        val own = paid.filter { it.shop_id == id }; val back = refunded.filter { it.shop_id == id }
        mapOf("shop_id" to id, "shop_name" to shop(id).str("name"), "paid_quantity" to own.size, "paid_amount" to own.sumOf { fare(it).paid_total },
            "refunded_quantity" to back.size, "refunded_amount" to back.sumOf { o -> payments.filter { it.order_id == o.order_id }.sumOf { it.amount } },
            "net_sales_amount" to own.sumOf { fare(it).let { f -> f.dishes_total + f.extra_total } })
    })
}

private fun State.ongoing(sc: Scope, online: Boolean) = sc.open(online).map(::fare).let { fares ->
    mapOf("unpaid_amount" to fares.sumOf { it.unpaid_total }, "unpaid_order_quantity" to fares.size, "split_paid_amount" to fares.sumOf { it.paid_total })
}

private fun State.dishDetail(sc: Scope, c: Call): Map<String, Any?> {
    val all = sc.items
    val lines = c.opt("spu_id")?.let { id -> all.filter { it.spu_id == id } } ?: all
    val amount = lines.sumOf { it.unit * it.count }; val quantity = lines.sumOf { it.count.toLong() }
    return mapOf("total_sales_amount" to all.sumOf { it.unit * it.count }, "total_sales_quantity" to all.sumOf { it.count.toLong() },
        "sales_amount" to amount, "sales_quantity" to quantity, "sales_quantity_rate" to rate(quantity, all.sumOf { it.count.toLong() }),
        "attribute_details" to ranking(lines, { it.sku_id }, { "${it.name} ${it.spec}".trim() }, "sku_id"))
}

private fun State.buckets(sc: Scope): Map<String, Any?> {
    val hourly = sc.range.last - sc.range.first <= 86_400_000
    val width = if (hourly) 3_600_000L else 86_400_000L
    val zone = ZoneId.systemDefault().rules.getOffset(java.time.Instant.ofEpochMilli(sc.range.first)).totalSeconds * 1000L
    val items = sc.paid.groupBy { (it.closed_at!! + zone) / width * width - zone }.toSortedMap().map { (start, orders) ->
        val amount = orders.sumOf { fare(it).payable_amount }
        mapOf("time_stamp" to start, "report_date" to start, "order_quantity" to orders.size, "order_amount" to amount,
            "per_amount" to amount / orders.size, "discount_order_quantity" to 0, "discount_sales_amount" to 0)
    }
    return mapOf("time_type" to if (hourly) "hour" else "day", "items" to items)
}

private fun State.shifts(shopId: String) = records("shift").filter { it.str("shop_id") == shopId }

private fun State.shiftOrders(shift: JsonObject) = orders.filter {
    it.shop_id == shift.str("shop_id") && it.closed_at != null && it.closed_at!! >= shift.long("start_at") && (shift.long("end_at") == 0L || it.closed_at!! <= shift.long("end_at"))
}

private fun State.startShift(c: Call) = JsonObject().apply {
    addProperty("shift_id", nextId()); addProperty("shop_id", c.shopId); addProperty("staff_id", c.user!!.str("user_id"))
    addProperty("staff_name", c.user.str("name")); addProperty("role_name", role(c.user).str("name")); addProperty("start_at", now())
}.also { records("shift") += it }

private fun State.checkShiftFeature(shopId: String) {
    if (setting(shopId, "operate").str("shift_feature_status") != "activated") throw ApiError(28004, "shift feature is closed")
}

private fun State.sendEmail(c: Call, kind: String): Any? {
    val email = c.opt("email") ?: c.str("recipient_email")
    val sent = records("email")
    if (sent.any { it.str("email") == email && it.str("kind") == kind && now() - it.long("at") < 60_000 }) throw ApiError(24001, "a report is being sent to this email")
    sent += JsonObject().apply { addProperty("email", email); addProperty("kind", kind); addProperty("at", now()); add("request", c.params) }
    return null
}

fun Routes.reportRoutes(s: State) {
    on("report/getInStoreCompletedOrderSummary", "report/inStoreCompletedOrderSummary") { c -> s.completed(Scope(s, c), false) }
    on("report/getOnlineCompletedOrderSummary", "report/onlineCompletedOrderSummary") { c -> s.completed(Scope(s, c), true) }
    on("report/getInStoreOngoingOrderSummary", "report/inStoreOngoingOrderSummary") { c -> s.ongoing(Scope(s, c), false) }
    on("report/getOnlineOngoingOrderSummary", "report/onlineOngoingOrderSummary") { c -> s.ongoing(Scope(s, c), true) }
    on("report/getInStoreOrderDetail") { c ->
        val orders = Scope(s, c).paid(false)
        mapOf("order_quantity" to orders.size, "order_amount" to orders.sumOf { s.fare(it).payable_amount })
    }
    on("report/getDishDetailReport") { c -> s.dishDetail(Scope(s, c), c) }
    on("report/getTopDishDetailReport", "report/getTopDishReport") { c ->
        val categories = c.list("category_ids")
        val rows = ranking(Scope(s, c).items.filter { categories.isEmpty() || it.category_id in categories }, { it.spu_id }, { it.name }, "id")
        val key = if (c.str("data_type").contains("quantity")) "sales_quantity" else "sales_amount"
        mapOf("products" to rows.sortedByDescending { it[key] as Long })
    }
    on("report/getTopDishCategoryDetailReport", "report/getTopDishCategoryReport") { c ->
        val names = s.categories.associate { it.str("id") to it.str("name") }
        mapOf("categories" to ranking(Scope(s, c).items, { it.category_id }, { names[it.category_id] ?: "" }, "category_id")
            .sortedByDescending { it["sales_amount"] as Long })
    }
    on("report/getShopOrderDetailReport") { c -> s.buckets(Scope(s, c)) }
    on("report/getOrderReportByDimensionType") { c ->
        val sc = Scope(s, c)
        val all = sc.orders().filter { it.create_at in sc.range }
        val amount = all.filter { it.status == "PAID" }.sumOf { s.fare(it).payable_amount }
        mapOf("items" to all.groupBy { if (it.origin == "go_food") "gofood" else it.order_type }.map { (type, orders) ->
            val valid = orders.filter { it.status == "PAID" }; val a = valid.sumOf { s.fare(it).payable_amount }
            mapOf("order_type" to type, "type" to if (type == "gofood") "online" else "in-store", "order_quantity" to orders.size,
                "valid_order_quantity" to valid.size, "order_amount" to a, "ratio" to rate(a, amount))
        })
    }
    on("report/getShopOrderReport") { c ->
        val sc = Scope(s, c)
        mapOf("items" to sc.shops.map { id ->
            val own = sc.paid.filter { it.shop_id == id }; val amount = own.sumOf { s.fare(it).payable_amount }
            mapOf("shop_id" to id, "shop_name" to s.shop(id).str("name"), "order_quantity" to own.size, "order_amount" to amount,
                "per_amount" to if (own.isEmpty()) 0 else amount / own.size)
        })
    }
    on("report/getIncomeReport") { c ->
        val sc = Scope(s, c)
        val paid = s.payments.filter { it.shop_id in sc.shops && it.status == "paid" && it.payment_time in sc.range }
        mapOf("total_amount" to paid.sumOf { it.amount }, "items" to paid.groupBy { it.payment_channel }.map { (channel, list) ->
            mapOf("payment_channel" to channel, "amount" to list.sumOf { it.amount }, "count" to list.size)
        })
    }
    on("report/getSpecialOperationReport") { c ->
        val sc = Scope(s, c)
        val cancelled = sc.orders().filter { it.status == "CANCELLED" && it.closed_at in sc.range }
        val refunded = sc.refunded(false) + sc.refunded(true)
        val returned = sc.orders().filter { it.create_at in sc.range }.flatMap { it.items }.filter { it.return_quantity > 0 }
        mapOf("items" to listOf(
            mapOf("type" to "cancel", "quantity" to cancelled.size, "amount" to cancelled.sumOf { s.fare(it).payable_amount }),
            mapOf("type" to "refund", "quantity" to refunded.size, "amount" to refunded.sumOf { o -> s.payments.filter { it.order_id == o.order_id }.sumOf { it.amount } }),
            mapOf("type" to "food_back", "quantity" to returned.sumOf { it.return_quantity }, "amount" to returned.sumOf { it.unit * it.return_quantity }),
        ))
    }
    on("report/getReportPrintDataByTypes") { c ->
        val sc = Scope(s, c)
        mapOf("in_store_completed_orders_summary" to s.completed(sc, false), "online_completed_orders_summary" to s.completed(sc, true))
    }
    on("report/getShopReportSetting") { c -> mapOf("cycle_time" to s.setting(c.shopId, "report").str("cycle_time")) }
    on("report/getReportPushConfig") { c ->
        s.setting(c.shopId, "report").child("push_config").deepCopy().apply { addProperty("email", str("recipient_email")) }
    }
    on("report/getMultiEmailSendConfig") { c -> s.setting(c.shopId, "report").child("email_settings").deepCopy().apply { addProperty("shop_id", c.shopId) } }
    on("report/updateReportPushConfig") { c ->
        val report = s.setting(c.shopId, "report")
        if (c.params.has("config")) report.add("email_settings", c.params.child("config"))
        else report.add("push_config", JsonObject().apply { listOf("is_enabled", "push_time", "recipient_email").forEach { add(it, c.params.get(it)) } })
        null
    }
    on("report/sendReportEmail") { c -> s.sendEmail(c, "report") }
    on("report/sendAttendanceEmail") { c -> s.sendEmail(c, "attendance") }
    on("report/getAttendanceReportList") { c ->
        val sc = Scope(s, c); val roles = c.list("role_ids"); val staff = c.list("staff_ids")
        page(c, s.records("shift").filter { sh ->
            sh.str("shop_id") in sc.shops && sh.long("start_at") in sc.range && (staff.isEmpty() || sh.str("staff_id") in staff) &&
                (roles.isEmpty() || s.users.any { it.str("user_id") == sh.str("staff_id") && it.str("role_id") in roles })
        }.map { sh ->
            mapOf("staff_id" to sh.str("staff_id"), "staff_name" to sh.str("staff_name"), "role_name" to sh.str("role_name"),
                "clock_in_at" to sh.long("start_at"), "clock_out_at" to sh.long("end_at"),
                "work_minutes" to ((if (sh.long("end_at") == 0L) now() else sh.long("end_at")) - sh.long("start_at")) / 60_000)
        })
    }

    on("changeSchedule/fetchCurrentShift") { c ->
        s.checkShiftFeature(c.shopId)
        if (s.shifts(c.shopId).any { it.long("end_at") == 0L }) throw ApiError(28002, "a shift is already open")
        s.startShift(c)
    }
    on("changeSchedule/getOngoingShift") { c -> s.shifts(c.shopId).firstOrNull { it.long("end_at") == 0L } }
    on("changeSchedule/startChangeSchedule") { c ->
        s.checkShiftFeature(c.shopId)
        s.shifts(c.shopId).filter { it.long("end_at") == 0L }.forEach { it.addProperty("end_at", now()) }
        s.startShift(c)
    }
    on("changeSchedule/shiftEnd") { c ->
        val shift = s.shifts(c.shopId).firstOrNull { it.long("end_at") == 0L && (c.opt("shift_id") == null || it.str("shift_id") == c.str("shift_id")) }
            ?: notFound("open shift")
        shift.addProperty("end_at", now()); null
    }
    fun shift(id: String) = s.records("shift").firstOrNull { it.str("shift_id") == id } ?: notFound("shift $id")
    fun shiftDetail(shift: JsonObject): Map<String, Any?> {
        val orders = s.shiftOrders(shift)
        val paid = s.payments.filter { p -> orders.any { it.order_id == p.order_id } }
        return mapOf("shift" to shift, "order_quantity" to orders.count { it.status == "PAID" },
            "paid_amount" to paid.filter { it.status == "paid" }.sumOf { it.amount }, "refunded_amount" to paid.filter { it.status == "refunded" }.sumOf { it.amount },
            "payments" to paid.groupBy { it.payment_channel }.map { (ch, list) -> mapOf("payment_channel" to ch, "amount" to list.sumOf { it.amount }) })
    }
    on("changeSchedule/getShiftPrintDetail") { c -> shiftDetail(shift(c.str("shift_id"))) }
    on("changeSchedule/dishesStatistics") { c ->
        val status = if (c.str("type").contains("refund")) "REFUNDED" else "PAID"
        val items = s.shiftOrders(shift(c.str("shift_id"))).filter { it.status == status }.flatMap { it.items }
        mapOf("list" to items.groupBy { it.sku_id }.map { (sku, lines) ->
            mapOf("sku_id" to sku, "name" to lines[0].name, "spec" to lines[0].spec, "quantity" to lines.sumOf { it.count }, "amount" to lines.sumOf { it.unit * it.count })
        })
    }
    on("changeSchedule/cloudPrintShiftDetail") { c -> s.cloudPrint(c.shopId, "report", mapOf("shift" to shiftDetail(shift(c.str("shift_id"))))) }
}

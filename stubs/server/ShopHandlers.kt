// Backend stand-in's sign-in, user, shop, experience mode, printer, cloud printer, subscription,
// call service and menu calls, answered from and applied to the State.
package stubs.server

import com.google.gson.JsonObject
import java.time.LocalDate
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

private const val MINUTE = 60_000L

/** The experience (trial) session of a demo user: real time left, with its events pushed as they come due. */
class Experience(private val s: State) {
    private val timer = Executors.newSingleThreadScheduledExecutor { Thread(it, "experience").apply { isDaemon = true } }
    private val due = mutableListOf<ScheduledFuture<*>>()
    private val total get() = s.seed.child("experience").long("total_minutes") * MINUTE
    var endsAt = 0L
    /** The trial opened with no app connected: its Open waits for the first that connects. */
    private var openWaits = false

    fun start(userId: String, type: String) {
        endsAt = now() + total
        due.forEach { it.cancel(false) }; due.clear()
        val before = s.seed.child("experience").long("before_expired_minutes") * MINUTE
        fun at(delay: Long, event: String) = timer.schedule({ synchronized(s) { s.push(event, userId, 0, null) } }, delay, TimeUnit.MILLISECONDS)
        due += at(total - before, "OrderPin:Experience:BeforeExpired")
        due += at(total, "OrderPin:Experience:Off")
        openWaits = !s.push(type, userId, 0, null) && type == "OrderPin:Experience:Open"
    }

    /** Whether an app of [user] that connects now is the one the trial's Open waits for. */
    fun takeWaitingOpen(user: JsonObject) = running(user) && openWaits.also { openWaits = false }

    /** Whether [user]'s trial runs now. */
    fun running(user: JsonObject) = user.bool("experience") && now() < endsAt

    fun info(user: JsonObject) = mapOf(
        "experience_mode" to running(user),
        "experience_remain_time" to if (user.bool("experience")) maxOf(0, endsAt - now()) else 0, "experience_total_time" to total,
    )
}

fun State.cloudPrint(shopId: String, paperType: String?, content: Any?): Any? {
    val cloud = printers.filter { it.str("shop_id") == shopId && it.str("type") == "cloud" &&
        (paperType == null || it.get("paper_type_list")?.asJsonArray?.isEmpty != false || it.get("paper_type_list").asJsonArray.any { p -> p.asString == paperType }) }
    if (cloud.isEmpty()) throw ApiError(27005, "no cloud printer")
    val online = cloud.filter { it.bool("online") }.ifEmpty { throw ApiError(15006, "cloud printer offline") }
    online.forEach { p -> records("print:${p.str("id")}") += com.google.gson.Gson().toJsonTree(content).asJsonObject }
    return null
}

/** A customer at a table calls for a waiter (from the table's QR page). */
fun State.callWaiter(tableId: String, option: String): JsonObject {
    val t = table(tableId)
    val record = JsonObject().apply {
        addProperty("record_id", nextId()); addProperty("shop_id", t.str("shop_id")); addProperty("table_id", tableId)
        addProperty("request_option", option); addProperty("create_at", now()); addProperty("status", "unhandled")
    }
    callService += record
    push("OrderPin:CallWaiter:Notify", record.str("record_id"), 0, null)
    return record
}

private fun State.callModel(r: JsonObject) = r.deepCopy().apply {
    addProperty("table_num", table(r.str("table_id")).str("table_num"))
    if (get("create_at").asJsonPrimitive.isString) addProperty("create_at", millis(r.str("create_at")))
    if (!has("update_at")) add("update_at", get("create_at"))
}

private fun State.handleCalls(c: Call, ids: List<String>): Any? {
    val records = callService.filter { it.str("record_id") in ids && it.str("shop_id") == c.shopId && it.str("status") == "unhandled" }
    if (records.isEmpty()) notFound("pending call")
    records.forEach {
        it.addProperty("status", "handled"); it.addProperty("update_at", now()); it.addProperty("handler_name", c.user?.str("name"))
        push("OrderPin:CallWaiter:Handle", it.str("record_id"), 0, null)
    }
    return null
}

private fun State.printContent(c: Call): Map<String, Any?> {
    val o = order(c.str("order_id"))
    // A sub-order's (extend_id) kitchen ticket holds its dishes and their total; a bill is of the whole order.
    val kitchen = o.sub_orders.firstOrNull { c.str("receipt_type") == "kitchen" && it.sub_order_id == c.opt("extend_id") }
    val subs = kitchen?.let(::listOf) ?: o.sub_orders
    return mapOf(
        "dishes_items" to subs.flatMap { sub -> sub.items.filter { it.count > 0 }.map { itemModel(o, it) } },
        "fare" to (kitchen?.let { mapOf("order_total" to it.items.sumOf { i -> i.unit * i.count }) } ?: fareModel(o)),
        "other_info" to mapOf("receipt_type" to c.str("receipt_type"), "shop_name" to shop(o.shop_id).str("name"), "order_id" to o.order_id,
            "table_num" to o.table_num, "pick_up_code" to o.pick_up_code, "order_type" to o.order_type, "create_at" to o.create_at,
            "creator" to o.creator, "is_delivery" to (o.origin == "go_food")),
    )
}

/** A shop's subscription from its real dates; times in milliseconds (expiry at the end of its day). */
private fun State.version(shopId: String): Map<String, Any?> {
    val sub = seed.objects("subscriptions").firstOrNull { it.str("shop_id") == shopId } ?: notFound("subscription")
    val start = dayMillis(sub.str("effective_at")); val end = dayMillis(sub.str("expire_at")) + 86_399_999
    return mapOf("shop_id" to shopId, "status" to if (now() > end) "expired" else "active", "version_name" to sub.str("version_name"),
        "effective_at" to start.toString(), "expire_at" to end.toString(), "system_at" to now(),
        "current_subscription" to mapOf("auto_renewal_status" to sub.str("auto_renewal_status")),
        "left_expiration_days" to maxOf(0, (end - now()) / 86_400_000), "renew_link" to sub.str("renew_link"))
}

fun Routes.shopRoutes(s: State) {
    val experience = s.experience
    on("login/login") { c ->
        val u = s.users.firstOrNull { it.str("username") == c.str("username") && it.str("password") == c.str("password") }
            ?: throw ApiError(1002, "wrong username or password")
        val token = UUID.randomUUID().toString()
        s.tokens[token] = u
        if (u.bool("experience")) experience.start(u.str("user_id"), "OrderPin:Experience:Open")
        mapOf("token" to token, "user" to s.userModel(u))
    }
    on("login/logout") { c -> s.tokens.values.removeIf { it === c.user }; null }
    on("user/getUserInfo") { c -> s.userModel(c.user!!) }
    on("user/updatePassword") { c ->
        if (c.user!!.str("password") != c.str("old_password")) throw ApiError(10104, "old password incorrect")
        c.user.addProperty("password", c.str("new_password")); null
    }
    on("user/deleteAccount") { c -> s.tokens.values.removeIf { it === c.user }; s.users.remove(c.user); null }

    fun shopItem(shop: JsonObject) = shop.deepCopy().apply { add("setting", s.setting(shop.str("shop_id"), "setting")) }
    on("shop/shopInfoById") { c -> shopItem(s.shop(c.shopId)) }
    on("shop/supplierShops") { c -> s.shops.filter { it.str("supplier_id") == c.str("supplier_id") }.map(::shopItem) }
    on("shop/shopSetting") { c -> shopItem(s.shop(c.shopId)) }
    on("shop/shopOperateSetting") { c -> s.setting(c.shopId, "operate") }
    on("shop/attendanceSetting") { c -> s.setting(c.shopId, "attendance") }
    on("shop/kioskSetting") { c -> s.setting(c.shopId, "kiosk") }
    on("shop/shopPaymentSetting") { c -> s.setting(c.shopId, "payment") }
    on("shop/shopVersion") { c ->
        val supplier = c.opt("supplier_id")?.takeIf { it.isNotEmpty() }
        mapOf("items" to s.shops.filter { if (supplier != null) it.str("supplier_id") == supplier else it.str("shop_id") == c.shopId }.map { s.version(it.str("shop_id")) })
    }
    on("shop/roleList") { _ -> s.roles.map { mapOf("id" to it.str("role_id"), "name" to it.str("name")) } }
    on("shop/accountList") { c -> s.users.filter { it.str("shop_id") == c.shopId }.map { mapOf("id" to it.str("user_id"), "name" to it.str("name"), "role_id" to it.str("role_id")) } }
    on("shop/deliverySetting") { c ->
        val linked = s.seed.child("go_food").str("shop_id") == c.shopId && s.setting(c.shopId, "operate").child("feature_setting").bool("delivery_integration")
        mapOf("delivery_platforms" to if (linked) listOf(mapOf("platform" to "gofood")) else emptyList())
    }
    on("experienceMode/requestAction") { c ->
        if (c.str("action") != "renewal" || !c.user!!.bool("experience")) throw ApiError(1001, "action not allowed")
        experience.start(c.user.str("user_id"), "OrderPin:Experience:Renewal"); null
    }
    val terminals = s.records("terminal")
    fun terminalKey(t: JsonObject) = listOf("shop_id", "platform", "pos_id", "terminal_id").map(t::str)
    on("shop/upsertThirdPartyTerminal") { c -> terminals.removeIf { terminalKey(it) == terminalKey(c.params) }; terminals += c.params; null }
    on("shop/thirdPartyTerminalList") { c ->
        mapOf("items" to terminals.filter { t -> t.str("shop_id") == c.shopId && t.str("platform") == c.str("platform") &&
            listOf("terminal_id", "pos_id").all { c.opt(it).isNullOrEmpty() || t.str(it) == c.str(it) } })
    }
    on("shop/deleteThirdPartyTerminal") { c -> if (!terminals.removeIf { terminalKey(it) == terminalKey(c.params) }) notFound("terminal"); null }
    on("experienceMode/experienceModeInfo") { c -> experience.info(c.user!!) }

    on("printer/queryPrintContent", "printer/queryDeliveryPrintContent") { c -> s.printContent(c) }
    on("printer/queryReceiptsTemplateDetail") { c -> s.setting(c.shopId, "receipt").deepCopy().apply { addProperty("template_type", c.str("template_type")) } }
    on("printer/queryReceiptSetting") { c -> s.setting(c.shopId, "receipt") }
    on("printer/saveReceiptSetting") { c ->
        val receipt = s.setting(c.shopId, "receipt")
        c.params.entrySet().filter { it.key != "shop_id" }.forEach { (k, v) -> receipt.add(k, v) }; null
    }
    on("printer/queryLocalPrinterSetting") { c -> mapOf("items" to s.printers.filter { it.str("shop_id") == c.shopId && it.str("type") != "cloud" }) }
    on("printer/queryCloudPrinter") { c -> mapOf("items" to s.printers.filter { it.str("shop_id") == c.shopId && it.str("type") == "cloud" }) }
    on("printer/uploadLocalPrinterSetting") { c ->
        val printer = c.params.deepCopy().apply { if (str("type").isEmpty()) addProperty("type", "local"); if (str("id").isEmpty()) addProperty("id", s.nextId()) }
        s.printers.removeIf { it.str("shop_id") == c.shopId && (it.str("id") == printer.str("id") || (printer.str("sn").isNotEmpty() && it.str("sn") == printer.str("sn"))) }
        s.printers += printer
        s.push("OrderPin:Printer:LocalPrinter:Sync", printer.str("id"), 0, null)
        mapOf("id" to printer.str("id"))
    }
    on("printer/printerTest", "printer/cloudPrintQRCode") { c ->
        val p = s.printers.firstOrNull { it.str("id") == c.str("id") && it.str("type") == "cloud" } ?: notFound("printer ${c.str("id")}")
        if (!p.bool("online")) throw ApiError(15006, "cloud printer offline")
        s.records("print:${p.str("id")}") += c.params; null
    }

    on("cloudPrinter/getCloudPrinterList") { c ->
        s.printers.filter { it.str("shop_id") == c.shopId && it.str("type") == "cloud" }.let { mapOf("total" to it.size, "items" to it) }
    }
    fun printEach(c: Call, content: Any?) = c.list("paper_type_list").ifEmpty { listOf(null) }.forEach { s.cloudPrint(c.shopId, it, content) }
    on("cloudPrinter/printOrder", "cloudPrinter/printDeliveryOrder", "cloudPrinter/printTag", "cloudPrinter/deliveryPrintTag") { c -> printEach(c, s.printContent(c)); null }
    on("cloudPrinter/newPrintReport", "cloudPrinter/printReport") { c -> s.cloudPrint(c.shopId, "report", c.params) }

    on("subscription/createPay") { c ->
        val order = JsonObject().apply {
            addProperty("order_id", s.nextId()); addProperty("payment_id", s.nextId()); addProperty("status", "unpaid")
            listOf("totalAmount", "currency", "clientTradeId", "subject", "userId", "shopId").forEach { add(it, c.params.get(it)) }
        }
        s.records("subscription_order") += order
        order
    }
    on("subscription/notifyPaySuccess") { c ->
        val order = s.records("subscription_order").firstOrNull { it.str("order_id") == c.str("order_id") && it.str("payment_id") == c.str("payment_id") }
            ?: notFound("subscription order")
        if (order.str("status") == "paid" || c.str("token").isEmpty()) throw ApiError(12009, "order status abnormal")
        order.addProperty("status", "paid")
        s.seed.objects("subscriptions").firstOrNull { it.str("shop_id") == order.str("shopId") }?.let { sub ->
            val from = maxOf(LocalDate.now(), LocalDate.parse(sub.str("expire_at")))
            sub.addProperty("expire_at", from.plusYears(1).toString()); sub.addProperty("product_id", c.str("product_id"))
        }
        null
    }

    on("callService/isCallServiceEnabled") { c -> s.setting(c.shopId, "operate").bool("call_service") }
    on("callService/getCallServiceList") { c ->
        val status = c.opt("service_status")
        page(c, s.callService.filter { it.str("shop_id") == c.shopId && (status.isNullOrEmpty() || it.str("status") == status) }
            .map { s.callModel(it) }.sortedByDescending { it.long("create_at") })
    }
    on("callService/updateRecordStatus") { c -> s.handleCalls(c, listOf(c.str("record_id"))) }
    on("callService/batchHandleRecords") { c -> s.handleCalls(c, c.list("record_id_list")) }

    on("dishes/getCategorizedDishes") { c -> mapOf("items" to s.categories.filter { it.str("shop_id") == c.shopId }) }

    val customers = s.seed.objects("customers").toMutableList()
    on("crm/getCouponDetail") { c ->
        s.seed.objects("coupons").firstOrNull { it.str("coupon_id") == c.str("coupon_id") } ?: throw ApiError(31001, "coupon not found")
    }
    on("crm/checkUserBelongShop") { c ->
        if (customers.none { it.str("user_id") == c.str("user_id") && it.str("shop_id") == c.shopId }) throw ApiError(31002, "member of another shop"); null
    }
    on("crm/searchCustomer") { c ->
        val key = if (c.bool("is_email")) "email" else "phone"
        customers.firstOrNull { it.str("shop_id") == c.shopId && it.str(key).equals(c.str("keyword"), ignoreCase = true) }
    }
    on("crm/registerCustomer") { c ->
        val taken = customers.filter { it.str("shop_id") == c.shopId }
        fun clash(key: String) = c.str(key).isNotEmpty() && taken.any { it.str(key) == c.str(key) }
        if (clash("phone")) throw ApiError(31003, "phone already registered")
        if (clash("email")) throw ApiError(31004, "email already registered")
        if (clash("member_card")) throw ApiError(31005, "member card already registered")
        c.params.deepCopy().apply { addProperty("user_id", s.nextId()); addProperty("company_id", s.shop(c.shopId).str("supplier_id")) }.also { customers += it }
    }
}

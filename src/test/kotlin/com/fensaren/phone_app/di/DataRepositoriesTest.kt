/*
 * Exercises the data-layer repositories end to end against a local BackendServer, over the
 * Retrofit and OkHttp wiring that NetworkModule and ApiModule build. Each test starts from a fresh
 * server and client, and signs in first so that TokenHolder carries a token for the later calls.
 * Every call returns a Kotlin Result, and each test checks either the value inside it or the exact
 * exception class behind a failure. The order test is one sequence: create, page tables, pay,
 * print and report, with each step reading ids and amounts from the step before.
 */
package com.fensaren.phone_app.di

import androidx.paging.PagingSource
import com.fensaren.data.change_schedule.exception.ChangeScheduleHadCurrentShiftException
import com.fensaren.data.change_schedule.exception.ChangeScheduleShiftFeatureIsCloseException
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.crm.exception.CrmCouponNotFoundException
import com.fensaren.data.crm.exception.CrmUserNotBelongShopException
import com.fensaren.data.crm.exception.RepeatPhoneErrorException
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.crm.repository.CRMRepository
import com.fensaren.data.delivery.go_food.GoFoodRepository
import com.fensaren.data.dish.repository.DishesRepository
import com.fensaren.data.login.repository.LoginRepository
import com.fensaren.data.manage.repository.CallServiceRepository
import com.fensaren.data.online_pay.repository.OnlinePayRepository
import com.fensaren.data.order.exception.AlreadyPaidException
import com.fensaren.data.order.exception.CloudPrinterEmptyException
import com.fensaren.data.order.exception.CloudPrinterOfflineException
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.report.exception.ReportSendEmailLimitSameTimeException
import com.fensaren.data.report.repository.ReportRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.subscription.repository.SubscriptionRepository
import com.fensaren.data.table.data_source.TableListPagingSource
import com.fensaren.data.table.repository.TableRepository
import com.fensaren.data.user.exception.OldPasswordIncorrectException
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.project_common.net.CommonApiException
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import session.TokenHolder
import stubs.server.BackendServer

/** The repositories against the backend stand-in, joined by NetworkModule and ApiModule. */
@RunWith(RobolectricTestRunner::class)
class DataRepositoriesTest {
    /**
     * Field initialisers run top to bottom, so the server is started and useInApp has run before
     * NetworkModule builds the client and Retrofit below.
     */
    private val server = BackendServer().start().useInApp()
    private val retrofit = NetworkModule.retrofit(NetworkModule.okHttpClient(), NetworkModule.gson())
    private val context = RuntimeEnvironment.getApplication()
    /**
     * UserRepository is built once and handed to LoginRepository, so what login stores is what
     * users.getUserInfo reads back later.
     */
    private val users = UserRepository(context, ApiModule.userApi(retrofit))
    private val login = LoginRepository(ApiModule.loginApi(retrofit), ApiModule.userApi(retrofit), users)

    /**
     * Each test gets a new server from the field above, so stopping it here keeps one test's
     * records out of the next.
     */
    @After
    fun stop() = server.shutdown()

    /**
     * Returns the class of the failure; on a successful Result, exceptionOrNull is null and the !!
     * throws, so an unexpected success fails the test.
     */
    private fun <T> Result<T>.error() = exceptionOrNull()!!::class

    /**
     * getOrThrow rethrows a failed sign-in, so any test that calls this stops at once if the owner
     * account is refused.
     */
    private fun signIn() = runBlocking { login.login("owner", "owner123").getOrThrow() }

    @Test
    fun signInKeepsTheBackendUser() = runBlocking {
        // A wrong password comes back as a failed Result rather than a thrown exception.
        assertTrue(login.login("owner", "wrong").isFailure)
        val info = login.login("waiter", "waiter123").getOrThrow()
        // The token in the reply must be the one TokenHolder now holds, since later requests take
        // it from there.
        assertEquals(info.token, TokenHolder.token)
        val user = users.getUserInfo()!!.user
        assertEquals("Mei Ling" to "1001", user.name to user.shopId)
        // An old password the server rejects surfaces as the named OldPasswordIncorrectException,
        // not the generic API error.
        assertEquals(OldPasswordIncorrectException::class, users.updatePassword("nope", "secret1").error())
        login.logout()
        // After logout the stored user is gone, so getUserInfo returns null.
        assertNull(users.getUserInfo())
    }

    @Test
    fun anOrderIsListedPaidPrintedAndReported() = runBlocking {
        val token = signIn().token
        // The order is posted directly with OkHttp, carrying the signed-in token in a Bearer
        // Authorization header.
        val body = """{"shop_id":"1001","table_id":"101","dishes":[{"sku_id":"5001","quantity":1}]}"""
        val created = OkHttpClient().newCall(
            Request.Builder().url(server.url + "order/createOrder").header("Authorization", "Bearer $token")
                .post(body.toRequestBody("application/json".toMediaType())).build()
        ).execute().body!!.string()
        // The order id is cut out of the raw JSON reply; the pattern only matches word characters,
        // and !! fails the test if no order_id is present.
        val orderId = Regex("\"order_id\":\"(\\w+)\"").find(created)!!.groupValues[1]

        val tableApi = ApiModule.tableApi(retrofit)
        // Page size 2 and a Refresh with a null key and load size 2; the cast throws if the source
        // returns an Error instead of a Page.
        val page = TableListPagingSource(tableApi, mapOf("shop_id" to "1001"), 2, null)
            .load(PagingSource.LoadParams.Refresh(null, 2, false)) as PagingSource.LoadResult.Page
        assertEquals(2 to 2, page.data.size to page.nextKey)
        // Closing table 101, which now holds the new order, fails with the plain
        // CommonApiException.
        assertEquals(CommonApiException::class, TableRepository(tableApi).closeTable("1001", "101").error())

        val orders = OrderRepository(ApiModule.orderApi(retrofit))
        // The !! on fare and unpaid_total fails the test if the order detail lacks either.
        val unpaid = orders.getOrderDetail(orderId, "1001").getOrThrow().fare!!.unpaid_total!!
        val bill = OnlinePayRepository(ApiModule.onlinePayApi(retrofit))
            .preCheckout(mapOf("shop_id" to "1001", "order_id" to orderId)).getOrThrow()
        // The pre-checkout bill must ask for exactly the unpaid total of the order.
        assertEquals(unpaid, bill.amount)

        val checkout = CheckoutRepository(context, ApiModule.checkoutApi(retrofit), ApiModule.paymentApi(retrofit))
        // The pre-checkout record id is reused as the payment id, tying this cash payment to that
        // bill.
        val paid = checkout.offlinePayCheckout(
            amount = unpaid, paymentId = bill.preCheckoutRecordId, paymentChannel = "cash",
            innerCheckoutData = mapOf("order_id" to orderId), shopId = "1001",
        ).getOrThrow()
        // is_order_closed is nullable, so comparing with true also fails on null.
        assertTrue(paid.is_order_closed == true)
        val again = mapOf("payment_id" to bill.preCheckoutRecordId, "amount" to unpaid, "payment_channel" to "cash")
        // Repeating the offline pre-checkout for a payment already made gives
        // AlreadyPaidException.
        assertEquals(AlreadyPaidException::class, checkout.preOfflineCheckout(again).error())
        // A paid order can no longer be cancelled; the refusal is the generic API error.
        assertEquals(CommonApiException::class, orders.cancelOrder("1001", orderId, "other", "").error())

        val printers = CloudPrinterRepository(ApiModule.cloudPrinterApi(retrofit))
        assertEquals(2, printers.getCloudPrinterList("1001").getOrThrow().total)
        assertTrue(printers.printOrder("1001", orderId, null, null, "receipt").isSuccess)
        // Shops 1002 and 9999 reach the two named printer failures: an offline printer and no
        // printer.
        assertEquals(CloudPrinterOfflineException::class, printers.printOrder("1002", orderId, null, null, "receipt").error())
        assertEquals(CloudPrinterEmptyException::class, printers.printOrder("9999", orderId, null, null, "receipt").error())

        val reports = ReportRepository(context, ApiModule.reportApi(retrofit))
        val now = System.currentTimeMillis()
        // A window from one minute before to one minute after now, so the order just paid falls
        // inside it.
        val summary = reports.inStoreCompletedOrderSummary(now - 60_000, now + 60_000, listOf("1001")).getOrThrow()
        assertEquals(unpaid, summary.store_details!![0].paid_amount)
        assertTrue(reports.sendReportEmail("1001", "", "boss@example.com", now - 60_000, now).isSuccess)
        // Sending the same report email again at once is refused with the same-time limit
        // exception.
        assertEquals(
            ReportSendEmailLimitSameTimeException::class,
            reports.sendReportEmail("1001", "", "boss@example.com", now - 60_000, now).error(),
        )
    }

    @Test
    fun shiftsMembersMenuAndCallsAnswerWithTheirNamedFailures() = runBlocking {
        signIn()
        val shifts = ChangeScheduleRepository(ApiModule.changeScheduleApi(retrofit))
        // The first query for shop 1001 succeeds and the identical second one fails, so the
        // outcome depends on call order.
        assertTrue(shifts.queryCurrentShift("1001").isSuccess)
        assertEquals(ChangeScheduleHadCurrentShiftException::class, shifts.queryCurrentShift("1001").error())
        assertEquals(ChangeScheduleShiftFeatureIsCloseException::class, shifts.queryCurrentShift("1002").error())

        val crm = CRMRepository(ApiModule.crmApi(retrofit))
        assertEquals("shops", crm.getCouponDetail("CP10", "1001").getOrThrow().shop_scope?.scope_type)
        assertEquals(CrmCouponNotFoundException::class, crm.getCouponDetail("NONE", "1001").error())
        assertEquals(CrmUserNotBelongShopException::class, crm.checkUserBelongShop("C1", "1002").error())
        // A search that finds nobody succeeds with a null value rather than failing.
        assertNull(crm.searchCustomer("1001", "nobody@example.com", false, true).getOrThrow())
        val taken = CustomerModel(name = "Lim", phone = "+60123456789", shop_id = "1001")
        // Registering a customer whose phone is already on record gives RepeatPhoneErrorException.
        assertEquals(RepeatPhoneErrorException::class, crm.registerCustomer(taken).error())

        val shops = ShopRepository(context, ApiModule.shopApi(retrofit), ApiModule.experienceModeApi(retrofit))
        // Supplier 501's shops must come back in this order.
        assertEquals(listOf("1001", "1002"), shops.getSupplierShops("501").getOrThrow().map { it.shop_id })
        // The cache is filled here; getShopSettingCache on the next line only reads it, so the two
        // calls must run in this order.
        shops.updateShopSettingCache("1001")
        assertEquals("eat_first_pay_later", shops.getShopSettingCache()?.setting?.service_method)
        assertEquals(CommonApiException::class, shops.requestAction("renewal").error())
        val subscriptions = SubscriptionRepository(ApiModule.subscriptionApi(retrofit), context)
        assertTrue(subscriptions.onCreatePay(9900, "MYR", "Pro", null).getOrThrow() != null)
        // Completing a payment with ids the server doesn't know is a failure.
        assertTrue(subscriptions.onPaySuccess("none", "token", "none", "pro").isFailure)

        val menu = DishesRepository(ApiModule.dishesApi(retrofit)).getCategorizedDishes("1001").getOrThrow()
        // Reads the first dish of the first category, so it depends on the seeded menu order.
        assertEquals("Nasi Lemak", menu.items[0].dishes_list!![0].name)
        val calls = CallServiceRepository(ApiModule.callServiceApi(retrofit))
        assertTrue(calls.isCallServiceEnabled("1001").getOrThrow())
        assertTrue(calls.updateRecordStatus("1001", "CS1").isSuccess)
        assertTrue(GoFoodRepository(ApiModule.goFoodApi(retrofit)).openStatus().isSuccess)
    }
}

/*
 * Robolectric test that starts a stub backend, signs in, then creates and binds the polling
 * service for one shop and platform, and waits for the platform orders to reach the backend. It
 * checks the statuses the stub server stored. It then marks one order ready through the GoFood
 * repository, syncs the order list and expects that order to go from UNPAID to PAID.
 */
package com.fensaren.data.delivery.common.service

import android.content.Intent
import com.fensaren.data.delivery.go_food.GoFoodRepository
import com.fensaren.data.delivery.go_food.readyOrderRequest
import com.fensaren.phone_app.di.NetworkModule
import api.GoFoodApi
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.BackendServer
import stubs.signin.SignIn

@RunWith(RobolectricTestRunner::class)
class PollServiceTest {
    private lateinit var server: BackendServer

    /**
     * Runs before each test, so each one gets a fresh stub server and a signed-in app.
     */
    @Before
    fun start() {
        server = BackendServer().start().useInApp()
        SignIn.signIn(RuntimeEnvironment.getApplication())
    }

    @After
    fun stop() = server.shutdown()

    /**
     * Finds a stored order by the go_food origin and a remark holding the platform order id; it is
     * null until the backend has that order.
     */
    private fun platformOrder(id: String) = server.state.orders.firstOrNull { it.origin == "go_food" && it.remark == id }

    @Test
    fun boundServiceBringsThePlatformOrdersToTheBackend() {
        val intent = Intent(RuntimeEnvironment.getApplication(), PollService::class.java)
            .putExtra("shopId", "1001").putExtra("platform", "gofood").putExtra("isCancel", true)
        val service = Robolectric.buildService(PollService::class.java, intent).create().get()
        // onBind is called directly with the same intent, since create() runs only onCreate.
        service.onBind(intent)
        // Checks every 100 ms for up to 10 seconds until F-880002 appears. Past the deadline the
        // test carries on, so a missing order ends in a failed assertion rather than a hang.
        val deadline = System.currentTimeMillis() + 10_000
        while (platformOrder("F-880002") == null && System.currentTimeMillis() < deadline) Thread.sleep(100)
        service.onDestroy()

        // Only F-880002 was waited for; the other two orders are expected to be stored by then.
        assertEquals("UNPAID", platformOrder("F-880001")?.status)
        assertEquals("UNCONFIRMED", platformOrder("F-880003")?.status)

        // Builds the client through the same NetworkModule factories the app uses.
        val retrofit = NetworkModule.retrofit(NetworkModule.okHttpClient(), NetworkModule.gson())
        runBlocking { GoFoodRepository(retrofit.create(GoFoodApi::class.java)).readyOrderRequest(true, "F-880001", emptyMap()) }
        runBlocking { GoFoodRepository(retrofit.create(GoFoodApi::class.java)).querySyncOrderList("1001") }
        // The status is checked only after both the ready call and the sync.
        assertEquals("PAID", platformOrder("F-880001")?.status)
    }
}

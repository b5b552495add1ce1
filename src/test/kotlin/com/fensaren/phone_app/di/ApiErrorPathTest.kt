/*
 * Runs a ChangeScheduleRepository against a MockWebServer, with the base URL pointed at it and a
 * token set before each test. The tests check five things: a good answer is parsed into BaseModel
 * with the bearer token sent, and a 500 and an unreachable host both come back as SERVER_ERROR
 * with the token kept. A 401 clears the token and emits invalid on the session state. An answer
 * without data fails, and a cancelled call leaves no answer.
 */
package com.fensaren.phone_app.di

import api.ApiEnvironment
import api.ChangeScheduleApi
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.change_schedule.repository.getOngoingShift
import com.fensaren.data.change_schedule.repository.shiftEnd
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionMonitor
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import session.TokenHolder
import java.util.concurrent.TimeUnit

/** Through a repository: a failing call ends as the BaseModel error answer; a 401 ends the session. */
class ApiErrorPathTest {
    private val server = MockWebServer()

    @Before
    fun start() {
        server.start()
        // Set after start, so every repository built later targets this server's randomly chosen
        // port.
        ApiEnvironment.baseUrl = server.url("/").toString()
        TokenHolder.token = "seeded-token"
    }

    @After
    fun stop() = server.shutdown()

    /**
     * A new client, Retrofit and repository are built on each call.
     */
    private fun repository() = ChangeScheduleRepository(
        NetworkModule.retrofit(NetworkModule.okHttpClient(), NetworkModule.gson()).create(ChangeScheduleApi::class.java)
    )

    /**
     * Every call goes to shiftEnd with shop 1, so its result comes from the next queued response.
     */
    private fun call(): BaseModel<Any> = runBlocking { repository().shiftEnd(mapOf("shop_id" to "1")) }

    @Test
    fun answersAndServerErrorsAndUnreachableHost() {
        server.enqueue(MockResponse().setBody("""{"code":0,"msg":"ok","reason":"","data":{"name":"Shop"}}"""))
        // BaseModel is compared by value, with the data object parsed as a map.
        assertEquals(BaseModel<Any>(0, "ok", "", mapOf("name" to "Shop")), call())
        assertEquals("Bearer seeded-token", server.takeRequest().getHeader("Authorization"))

        server.enqueue(MockResponse().setResponseCode(500))
        assertEquals(ApiException.SERVER_ERROR, call().code)

        // Shutting the server down makes the next call fail to connect. That failure still comes
        // back as a BaseModel with SERVER_ERROR, not an exception.
        server.shutdown()
        val unreachable = call()
        assertEquals(ApiException.SERVER_ERROR, unreachable.code)
        // An unreachable host leaves the token alone, unlike a 401.
        assertEquals("seeded-token", TokenHolder.token)
    }

    @Test
    fun unauthorizedEndsTheSession() = runBlocking {
        // The collector starts undispatched, so it is already collecting the session state before
        // the 401 call, and it takes only the first value emitted.
        val invalidated = async(start = CoroutineStart.UNDISPATCHED) { SessionMonitor.sessionState().first() }
        server.enqueue(MockResponse().setResponseCode(401))
        assertEquals(ApiException.UNAUTHORIZED, call().code)
        // A 401 leaves the token as an empty string.
        assertEquals("", TokenHolder.token)
        assertEquals("invalid", invalidated.await())
    }

    @Test
    fun aSuccessWithoutDataFailsAndACancelledCallStaysCancelled() = runBlocking {
        server.enqueue(MockResponse().setBody("""{"code":0,"msg":"ok","reason":""}"""))
        // A code-0 answer with no data field counts as a failure for queryCurrentShift.
        assertTrue(repository().queryCurrentShift("1").isFailure)

        // The headers are held back one second so the call is still in flight when it is
        // cancelled.
        server.enqueue(MockResponse().setBody("""{"code":0,"msg":"ok","reason":""}""").setHeadersDelay(1, TimeUnit.SECONDS))
        var answer: BaseModel<*>? = null
        val call = launch(Dispatchers.IO) { answer = repository().getOngoingShift("1") }
        // The first takeRequest returns the earlier queryCurrentShift request. The second blocks
        // until getOngoingShift's request has reached the server, so the cancel below hits a call
        // in flight.
        server.takeRequest()
        server.takeRequest()
        call.cancelAndJoin()
        // Cancelling ends the coroutine before the assignment runs, so answer stays null.
        assertNull(answer)
    }
}

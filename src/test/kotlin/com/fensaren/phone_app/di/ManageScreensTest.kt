/*
 * Drives the manage tab and its account and settings screens through Compose semantics against a
 * local BackendServer started fresh for each test. Most tests sign in through ManageScreens.login,
 * build the screen with Robolectric, then type and tap as a user would and wait for the texts that
 * follow. Results are checked on three sides: on screen, in intents the application started, and
 * in the server's state, which is read only inside a synchronized block on server.state. Several
 * tests sign in again at the end to prove what the server now accepts.
 */
package com.fensaren.phone_app.di

import android.app.Activity
import com.fensaren.phone_app.di.ManageScreens.click
import com.fensaren.phone_app.di.ManageScreens.login
import com.fensaren.phone_app.di.ManageScreens.manageTab
import com.fensaren.phone_app.di.ManageScreens.texts
import com.fensaren.phone_app.di.ManageScreens.type
import com.fensaren.phone_app.di.ManageScreens.waitForText
import com.fensaren.phone_app.di.ManageScreens.waitUntil
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.webview.activity.WebViewActivity
import com.fensaren.phone_manage.manage.view_model.SelectShopViewModel
import com.fensaren.phone_manage.account.activity.AccountActivity
import com.fensaren.phone_manage.account.activity.ModifyPasswordActivity
import com.fensaren.phone_manage.delivery_setting.activity.ThirdDeliverySettingActivity
import com.fensaren.phone_manage.language.activity.LanguageActivity
import com.fensaren.phone_manage.manage.activity.AccountDeleteActivity
import com.fensaren.phone_manage.manage.activity.PaymentIntegrationActivity
import com.fensaren.phone_manage.manage.activity.SelectShopActivity
import com.fensaren.phone_manage.manage.activity.SettingActivity
import com.fensaren.phone_manage.manage.activity.TransferActivity
import com.fensaren.phone_manage.manage.ui.page.KefuTransfer
import com.fensaren.phone_manage.message_center.activity.MessageCenterActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import session.TokenHolder
import stubs.server.BackendServer
import stubs.server.str

/** The manage tab and its account and settings screens against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ManageScreensTest {
    /**
     * Started before anything else in the test, so each sign-in and screen load reaches this
     * server.
     */
    private val server = BackendServer().start().useInApp()

    @After
    fun stop() = server.shutdown()

    /**
     * Signs in before the activity is built, because the screens load user and shop data as they
     * start; setup takes the activity through create, start and resume.
     */
    private fun <T : Activity> open(type: Class<T>, user: String = "owner", password: String = "owner123"): T {
        login(user, password).getOrThrow()
        return Robolectric.buildActivity(type).setup().get()
    }

    /**
     * Takes the oldest started intent off the shadow application's queue; it is null if nothing
     * was started, so the !! after each use fails the test instead.
     */
    private fun nextStarted() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun manageTabShowsTheShopAndOpensTheMenuPage() {
        login("owner", "owner123").getOrThrow()
        val host = manageTab()
        waitForText(host, "Fensaren Kitchen Central")
        waitForText(host, "FK-C01")
        // Menu opens a web page, not a native screen; the intent's url extra is built from the
        // server's own base URL.
        click(host, "Menu")
        val intent = nextStarted()
        assertEquals(WebViewActivity::class.java.name, intent.component!!.className)
        assertEquals("${server.url}h5/#/pages/menuManage/Menu", intent.getStringExtra("url"))
    }

    @Test
    fun accountShowsItsNames() {
        val activity = open(AccountActivity::class.java)
        waitForText(activity, "Aisha")
        // The username shows among the texts as well as the display name.
        assertTrue("owner" in texts(activity))
    }

    @Test
    fun passwordChangeRefusesAWrongOldPasswordThenTheNewOneSignsIn() {
        val activity = open(ModifyPasswordActivity::class.java)
        // Field 0 is the current password, 1 the new one and 2 its repeat, in the order their
        // SetText nodes appear.
        type(activity, 0, "wrong-pass")
        type(activity, 1, "fresh-pass")
        type(activity, 2, "fresh-pass")
        click(activity, "Save")
        waitForText(activity, "The current password is wrong")
        // Only the current password is retyped; fields 1 and 2 keep their text from before.
        type(activity, 0, "owner123")
        click(activity, "Save")
        waitUntil { activity.isFinishing }
        // The new password now signs in and the old one is refused.
        assertTrue(login("owner", "fresh-pass").isSuccess)
        assertTrue(login("owner", "owner123").isFailure)
    }

    @Test
    fun passwordChecksRefuseShortSpacedAndMismatchedPasswords() {
        val activity = open(ModifyPasswordActivity::class.java)
        type(activity, 0, "owner123")
        // The current password is right each time, so only the new and repeated values decide
        // which message shows.
        listOf(
            ("abc" to "abc") to "Use at least 6 characters",
            ("abc def" to "abc def") to "Spaces and quotation marks are not allowed",
            ("abcdef1" to "abcdef2") to "The passwords do not match",
        ).forEach { (entered, error) ->
            type(activity, 1, entered.first)
            type(activity, 2, entered.second)
            click(activity, "Save")
            waitForText(activity, error)
        }
        // None of the refused attempts closes the page, and the old password still signs in, so
        // nothing reached the server.
        assertFalse(activity.isFinishing)
        assertTrue(login("owner", "owner123").isSuccess)
    }

    @Test
    fun switchingShopSavesItForTheSessionAndTheManageTabShowsIt() {
        val activity = open(SelectShopActivity::class.java)
        click(activity, "Fensaren Kitchen Bangsar")
        waitUntil { activity.isFinishing }
        // The shop list returns RESULT_OK to its caller and also stores the new shopId in the user
        // info.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("1002", runBlocking { ManageScreens.users.getUserInfo()!!.user.shopId })
        // A newly built manage tab shows the chosen shop's code.
        waitForText(manageTab(), "FK-B02")

        // With the backend out of reach the shop list ends in its load error.
        server.shutdown()
        // A new client is built after shutdown, so its request can't reach the server and the view
        // model ends in LoadState.Error.
        val retrofit = NetworkModule.retrofit(NetworkModule.okHttpClient(), NetworkModule.gson())
        val shops = SelectShopViewModel(ShopRepository(RuntimeEnvironment.getApplication(), ApiModule.shopApi(retrofit),
            ApiModule.experienceModeApi(retrofit)), ManageScreens.users).apply { initPage() }
        waitUntil { shops.loadState.value == LoadState.Error }
    }

    @Test
    fun settingsShowTheUserAndOpenTheLanguagePage() {
        val activity = open(SettingActivity::class.java)
        waitForText(activity, "Aisha Rahman")
        click(activity, "Language")
        assertEquals(LanguageActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun transferPicksTheCustomerServiceLineAndOpensItsChat() {
        val activity = open(TransferActivity::class.java)
        click(activity, "Billing and plans")
        // KefuTransfer.index is shared state, and the tapped line sets it to 1; the chat URL then
        // carries that line's bot value.
        assertEquals(1, KefuTransfer.index)
        assertEquals("${server.url}h5/#/pages/customerService/index?bot=billing_support", nextStarted().getStringExtra("url"))
    }

    @Test
    fun paymentTerminalIsAddedListedAndDeleted() {
        val activity = open(PaymentIntegrationActivity::class.java)
        type(activity, 0, "T-900")
        type(activity, 1, "P-12")
        click(activity, "Add terminal")
        waitForText(activity, "Terminal T-900 · POS P-12")
        // Server records are read under a lock on server.state, as everywhere else in these tests.
        assertEquals(listOf("T-900"), synchronized(server.state) { server.state.records("terminal").map { it.str("terminal_id") } })
        click(activity, "Delete")
        // Deleting removes both the row on screen and the record on the server.
        waitUntil { "Terminal T-900 · POS P-12" !in texts(activity) }
        assertTrue(synchronized(server.state) { server.state.records("terminal").isEmpty() })
    }

    @Test
    fun deletingTheAccountEndsTheSession() {
        // The waiter account is used so the owner stays usable for other sign-ins.
        val activity = open(AccountDeleteActivity::class.java, "waiter", "waiter123")
        click(activity, "Delete account")
        click(activity, "Confirm")
        // Deleting the account clears the token and the stored user, and the account can't sign in
        // again.
        waitUntil { TokenHolder.token.isEmpty() }
        assertEquals(null, runBlocking { ManageScreens.users.getUserInfo() })
        assertTrue(login("waiter", "waiter123").isFailure)
    }

    @Test
    fun goFoodConnectsWithTheCodeItSentAndClosesTheOutlet() {
        val activity = open(ThirdDeliverySettingActivity::class.java, "bangsar", "bangsar123")
        click(activity, "Send the code again")
        // Asks for the code again, then first sends a wrong code, which leaves the page with an
        // error.
        val code = waitForCode()
        type(activity, 0, "000000")
        click(activity, "Confirm")
        waitForText(activity, "The code is wrong")
        type(activity, 0, code)
        click(activity, "Confirm")
        click(activity, "Close outlet")
        waitForText(activity, "The outlet is closed")
        // Closing the outlet marks the seeded go_food object on the server with a closed property.
        assertTrue(synchronized(server.state) { server.state.seed.getAsJsonObject("go_food").has("closed") })
    }

    private fun waitForCode(): String {
        var code = ""
        // Polls the server's go_food_code records; code stays empty until one arrives, and the
        // lambda's last expression decides when the wait ends.
        waitUntil { code = synchronized(server.state) { server.state.records("go_food_code").firstOrNull()?.str("code").orEmpty() }; code.isNotEmpty() }
        return code
    }

    @Test
    fun messagesShowTheShopsPlan() {
        val activity = open(MessageCenterActivity::class.java)
        waitForText(activity, "Professional")
        assertTrue("Active until 2027-06-30" in texts(activity))
    }
}

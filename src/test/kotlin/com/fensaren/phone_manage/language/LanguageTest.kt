/*
 * Tests change the app language through the settings screens and follow each restart the app
 * triggers. next builds whatever activity the app started last, and every controller is kept in
 * screens so stop can close them newest first. Labels are passed in as arguments because, after a
 * switch, the same taps carry French text.
 */
package com.fensaren.phone_manage.language

import android.app.Activity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.fensaren.phone_app.di.ManageScreens.click
import com.fensaren.phone_app.di.ManageScreens.nodes
import com.fensaren.phone_app.di.ManageScreens.waitForText
import com.fensaren.phone_app.di.await
import com.fensaren.phone_app.main.activity.MainActivity
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.server.BackendServer
import stubs.signin.SignIn

/** The app language chosen in Settings, applied to the screens after the app restarts. */
@RunWith(RobolectricTestRunner::class)
class LanguageTest {
    private val server = BackendServer().start().useInApp()
    private val app = RuntimeEnvironment.getApplication()
    private val screens = mutableListOf<ActivityController<out Activity>>()

    @After
    fun stop() {
        screens.reversed().forEach { it.pause().stop().destroy() }
        server.shutdown()
    }

    /** Builds the activity the app started last, as the device would. */
    private fun next(): Activity {
        // await retries until an activity start is recorded; nextStartedActivity consumes it.
        val intent = await { shadowOf(app).nextStartedActivity }
        // The class comes from the intent's component, so any activity the app starts can be
        // built.
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(type, intent).setup().also { screens += it }.get()
    }

    /** The manage tab's settings: the unlabelled icon right of the "Plus" tag in its header. */
    private fun openSettings(main: Activity, manageTab: String): Activity {
        click(main, manageTab)
        waitForText(main, "Plus")
        // These are the bounds of the first node whose text is exactly Plus.
        val plus = nodes(main).first { it.config.getOrNull(SemanticsProperties.Text)?.any { t -> t.text == "Plus" } == true }.boundsInWindow
        // The settings icon is the first clickable node without text that lies right of the Plus
        // tag and overlaps it vertically. Its OnClick is invoked directly.
        nodes(main).first {
            SemanticsActions.OnClick in it.config && it.config.getOrNull(SemanticsProperties.Text) == null &&
                it.boundsInWindow.left >= plus.right && it.boundsInWindow.top < plus.bottom && it.boundsInWindow.bottom > plus.top
        }.config[SemanticsActions.OnClick].action!!.invoke()
        // Settings opens as a new activity.
        return next()
    }

    private fun choose(settings: Activity, languageRow: String, language: String, apply: String, confirm: String) {
        // The language row opens its own page, which next builds before the taps on it.
        click(settings, languageRow)
        val page = next()
        click(page, language)
        click(page, apply)
        click(page, confirm)
    }

    @Test
    fun frenchChosenInSettingsShowsAfterTheRestartAndEnglishComesBack() {
        SignIn.signIn(app)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { screens += it }.get()
        choose(openSettings(main, "Manage"), "Language", "Français", "Apply", "Confirm")

        // Confirming restarts into a fresh main screen, whose manage tab is now labelled Gestion.
        val french = openSettings(next(), "Gestion")
        waitForText(french, "Paramètres")
        waitForText(french, "Compte")
        choose(french, "Langue", "English", "Appliquer", "Confirmer")

        val english = openSettings(next(), "Manage")
        waitForText(english, "Settings")
        waitForText(english, "Account")
    }
}

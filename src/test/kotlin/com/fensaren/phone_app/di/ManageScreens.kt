package com.fensaren.phone_app.di

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.fensaren.data.login.repository.LoginRepository
import com.fensaren.data.user.repository.UserRepository
import kotlinx.coroutines.runBlocking
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import com.fensaren.phone_manage.manage.activity.TransferActivity
import com.fensaren.phone_manage.manage.fragment.ManageFragment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Drives the screens as a user would: signing in, reading, tapping and typing through Compose semantics. */
object ManageScreens {
    private fun retrofit() = NetworkModule.retrofit(NetworkModule.okHttpClient(), NetworkModule.gson())

    val users get() = UserRepository(RuntimeEnvironment.getApplication(), ApiModule.userApi(retrofit()))

    /** ARouter keeps the application of the first test; routes opened without an activity start from it. */
    private fun routeFromThisApplication() = Class.forName("com.alibaba.android.arouter.launcher._ARouter")
        .getDeclaredField("mContext").run { isAccessible = true; set(null, RuntimeEnvironment.getApplication()) }

    fun login(username: String, password: String) = runBlocking {
        routeFromThisApplication()
        val r = retrofit()
        LoginRepository(ApiModule.loginApi(r), ApiModule.userApi(r), users).login(username, password)
    }

    /** The manage tab, hosted by one of the area's activities. */
    fun manageTab(): Activity = Robolectric.buildActivity(TransferActivity::class.java).setup().get().also {
        it.supportFragmentManager.beginTransaction().replace(android.R.id.content, ManageFragment.newInstance()).commitNow()
    }

    fun waitUntil(condition: () -> Boolean) {
        repeat(1000) {
            resumeCompose()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    fun nodes(activity: Activity): List<SemanticsNode> =
        (listOf(activity.window.decorView) + ShadowDialog.getShownDialogs().map { it.window!!.decorView })
            .flatMap { roots(it) }.flatMap { measured(it).semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }

    private fun SemanticsNode.has(label: String) = config.getOrNull(SemanticsProperties.Text)?.any { it.text == label } == true

    fun texts(activity: Activity): List<String> =
        nodes(activity).flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    fun waitForText(activity: Activity, label: String) = waitUntil { nodes(activity).any { it.has(label) } }

    /** Taps [label] once it shows, a user's moment after the last tap (taps within half a second are ignored). */
    fun click(activity: Activity, label: String) {
        waitForText(activity, label)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        nodes(activity).first { it.has(label) && SemanticsActions.OnClick in it.config }.config[SemanticsActions.OnClick].action!!.invoke()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Taps [label] with a finger where the activity's window shows it, once it shows there (not on a page off screen). */
    fun touch(activity: Activity, label: String) {
        val window = activity.window.decorView
        fun shown() = roots(window).flatMap { measured(it).semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }
            .firstOrNull { it.has(label) && it.boundsInWindow.overlaps(Rect(0f, 0f, window.width.toFloat(), window.height.toFloat())) }
        waitUntil { shown() != null }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        val at = shown()!!.boundsInWindow.center
        val time = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { window.dispatchTouchEvent(MotionEvent.obtain(time, time, it, at.x, at.y, 0)) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Types into the [index]th text field of the screen. */
    fun type(activity: Activity, index: Int, text: String) {
        nodes(activity).filter { SemanticsActions.SetText in it.config }[index].config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * [root] measured and laid out as a drawn frame would do it: here no frame is drawn, and a root whose size stays
     * puts off measuring changed content (such as a lazy list's new rows) until it is drawn.
     */
    private fun measured(root: ViewRootForTest) = root.apply { measureAndLayoutForTest() }

    /** The Compose roots under [view], with those of views that a Compose root holds (AndroidView). */
    private fun roots(view: View): List<ViewRootForTest> = listOfNotNull(view as? ViewRootForTest) +
        ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { roots(group.getChildAt(it)) } } ?: emptyList())
}

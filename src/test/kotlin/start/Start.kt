package start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.fensaren.phone_app.di.ManageScreens.texts
import com.fensaren.phone_app.di.reportNetwork
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import com.google.gson.JsonParser
import stubs.server.BackendServer
import stubs.server.Call
import stubs.server.createOrder
import stubs.signin.SignIn

/**
 * The start (README): the backend stand-in with a guest's order, the real Application, the manifest's launcher activity,
 * and a PNG of the screen in target/start.png. Run with `mvn -B test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        val server = BackendServer().start().useInApp()
        // A guest's QR-code order at table A1, so the order tab has something new to show.
        val order = """{"shop_id":"1001","table_id":"101","dishes":[{"sku_id":"5001","quantity":2}]}"""
        synchronized(server.state) { server.state.createOrder(Call(JsonParser.parseString(order).asJsonObject, null), "qr") }
        val app = RuntimeEnvironment.getApplication()
        SignIn.signIn(app, System.getProperty("start.user", "owner"), System.getProperty("start.password", "owner123"))
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val activityClass = Class.forName(app.packageManager.queryIntentActivities(launcher, 0).single().activityInfo.name)
        val screen = Robolectric.buildActivity(activityClass as Class<out Activity>, launcher).setup()
        reportNetwork()
        repeat(100) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(20) }
        val view = screen.get().window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Started ${activityClass.name}; the screen shows: ${texts(screen.get())}; saved target/start.png")
        screen.pause().stop().destroy()
        server.shutdown()
    }
}

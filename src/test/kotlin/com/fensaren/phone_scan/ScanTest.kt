/*
 * Runs the scan screen with different scan_type values, shows it QR codes rendered from text, and
 * checks the result each scan produces against a backend server started for each test. scan()
 * builds the activity and waits for its view model's selected shop before feeding a code, so every
 * scan is handled with a shop in place. showQrCode renders the code to a PNG and hands it to the
 * activity's analyzer through ImageFileCamera. Results come back either as view model events or,
 * for web pages, on the global EventBus.
 */
package com.fensaren.phone_scan

import android.Manifest
import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import com.fensaren.phone_app.di.await
import com.fensaren.phone_app.di.signIn
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_scan.activity.ScanActivity
import com.fensaren.phone_scan.view_model.ScanViewModel
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import event.EventBus
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.camera.ImageFileCamera
import stubs.server.BackendServer

/** The scan screen, fed images of QR codes by the camera stand-in, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScanTest {
    private val server = BackendServer().start().useInApp()
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Sign-in and the camera permission are set up before any test builds the activity.
     */
    init {
        signIn("owner")
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    }

    @After
    fun stop() = server.shutdown()

    /** Opens the scan screen for [scanType] and shows the camera a QR code of [text]. */
    private fun scan(scanType: String, text: String): Pair<ScanActivity, ScanViewModel> {
        val intent = Intent("com.fensaren.phone_scan.activity.ScanActivity").setPackage(app.packageName).putExtra("scan_type", scanType)
        val activity = Robolectric.buildActivity(ScanActivity::class.java, intent).setup().get()
        val viewModel = ViewModelProvider(activity)[ScanViewModel::class.java]
        await { viewModel.selectedShop }
        showQrCode(activity, text)
        return activity to viewModel
    }

    @Test
    fun unknownCouponAndOtherShopsCodesShowTheirMessages() {
        val (_, viewModel) = scan("universal", """{"action":"redeem","id":"CP404"}""")
        assertEquals(EventModel("toast", app.getString(R.string.scan_coupon_check_tips)), await { viewModel.events.value })
        // A table link scanned in the table-code mode produces the scan_no_table_code event.
        val (_, tables) = scan("scan_table_code_to_detail_or_place_order", "http://127.0.0.1:8080/table/T10021")
        assertEquals(EventModel<String>("scan_no_table_code"), await { tables.events.value })
    }

    @Test
    fun webPageGetsTheRawText() {
        val results = mutableListOf<Any?>()
        // The collector starts before the scan on an unconfined dispatcher, so it picks up the
        // event as soon as it is emitted; cancelling the scope at the end stops it.
        val watcher = CoroutineScope(Dispatchers.Unconfined).apply {
            launch { EventBus.BUS.collect { if (it.event == "web_page_event_scan_content") results += it.data } }
        }
        val (activity, _) = scan("scan_table_code", "any text, not a table")
        assertEquals(mapOf("content" to "any text, not a table"), await { results.firstOrNull() })
        // Once it has handed over the text, the screen finishes.
        await { activity.isFinishing.takeIf { it } }
        watcher.cancel()
    }
}

/** Shows the scan screen's camera (the camera stand-in) a QR code of [text]. */
fun showQrCode(activity: ScanActivity, text: String) {
    val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)
    val image = BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB)
    // Set modules become black pixels and the rest become white, giving a 300 by 300 RGB image.
    for (x in 0 until 300) for (y in 0 until 300) image.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
    val file = File.createTempFile("scan", ".png").apply { deleteOnExit() }
    ImageIO.write(image, "png", file)
    // The analyzer is read inside runCatching and retried until it yields a value, because it may
    // not be available right after setup.
    ImageFileCamera.feed(await { runCatching { activity.qrCodeAnalyzer }.getOrNull() }, file)
}

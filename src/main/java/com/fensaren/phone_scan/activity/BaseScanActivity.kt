/*
 * Runs a camera QR scanner. onCreate calls startCamera when camera permission is already granted,
 * else asks for it, and a granted result for request code 10 calls startCamera. startCamera gets
 * the CameraX provider asynchronously and binds a preview and an image-analysis use case to the
 * activity lifecycle. Frames are analysed on one background executor by QRCodeAnalyzer using the
 * WeChatQRCode instance. Decoded strings return through
 * QrResultHandler, which switches to the UI thread, unbinds the camera and passes the first string
 * to onScanResult for subclasses to handle.
 */
package com.fensaren.phone_scan.activity

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.BarUtils
import com.example.wechatqrcodenative.WeChatQRCode
import com.google.common.util.concurrent.ListenableFuture
import com.fensaren.phone_common.ui.base.BaseActivity
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.launch
import logging.Logger
import qrcode.WeChatQRCodeHelper

open class BaseScanActivity : BaseActivity() {

    /**
     * Created in onCreate and shut down in onDestroy, so analysis work never runs on the main
     * thread.
     */
    private lateinit var cameraExecutor: ExecutorService
    /**
     * Stays null until bindCameraUseCases runs, so the unbindAll calls made through ?. before that
     * point do nothing.
     */
    var cameraProvider: ProcessCameraProvider? = null
        private set
    private var cameraSelector: CameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
    lateinit var previewView: PreviewView
    private lateinit var qrCodeAnalyzer: ImageAnalysis.Analyzer

    companion object {
        init {
            // The native library loads once, when the companion object is first initialised, so
            // the native decoder code is in place before any scanning starts.
            System.loadLibrary("wechatqrcodenative")
        }

        private val permissions = arrayOf(Manifest.permission.CAMERA)

        /**
         * Needs onCreate to have run first, because it reads previewView, cameraExecutor and
         * weChatQRCode; get() does not block because the listener only fires once the future is
         * complete.
         */
        private fun bindCameraUseCases(
            ctx: BaseScanActivity,
            cameraProviderFuture: ListenableFuture<ProcessCameraProvider>
        ) {
            // CameraProvider
            ctx.cameraProvider = cameraProviderFuture.get()
            // Preview
            val preview = Preview.Builder()
                .build()
            preview.setSurfaceProvider(ctx.previewView.surfaceProvider)

            // Image Analyzer
            val imageAnalyzer = ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build()
            ctx.qrCodeAnalyzer =
                QRCodeAnalyzer(ctx.applicationContext, ctx.weChatQRCode, QrResultHandler(ctx))

            imageAnalyzer.setAnalyzer(ctx.cameraExecutor, ctx.qrCodeAnalyzer)

            try {
                // Unbinding first means calling startCamera again replaces the earlier use cases
                // instead of adding to them; binding to ctx ties the camera to the activity
                // lifecycle.
                ctx.cameraProvider?.unbindAll()
                ctx.cameraProvider?.bindToLifecycle(ctx, ctx.cameraSelector, preview, imageAnalyzer)
            } catch (exc: Exception) {
                // A binding failure is only logged, so the user sees no preview and gets no error
                // message.
                Log.e("CameraXBasic", "Use case binding failed", exc)
            }
        }

        // This class is used to handle the QR Code scanning result.
        class QrResultHandler(private val activity: BaseScanActivity) :
            (Int, Int, List<String>, List<*>) -> Unit {
            override fun invoke(
                imageWidth: Int,
                imageHeight: Int,
                res: List<String>,
                bbox: List<*>
            ) {
                // Frames with no decoded code give an empty list and are skipped.
                if (res.isNotEmpty()) {
                    Log.d("CameraXBasic", "QRCode: $res")
                    // The switch to the UI thread is needed because showScanResult unbinds the
                    // camera and calls into the activity.
                    activity.runOnUiThread { showScanResult(res, activity) }
                }
            }

            companion object {
                fun showScanResult(res: List<String>, activity: BaseScanActivity) {
                    // Only the first decoded string is reported; if several codes are in the
                    // frame, the rest are dropped.
                    Logger.log("scan-result ===== %s", res.firstOrNull().toString())
                    // Unbinding stops new frames from reaching the analyzer, so a later scan needs
                    // startCamera or a rebind.
                    activity.cameraProvider?.unbindAll()
                    activity.onScanResult(res.firstOrNull().toString())
                }
            }
        }
    }

    private lateinit var weChatQRCode: WeChatQRCode

    override fun applyStatusBarStyle() {
        BarUtils.setStatusBarColor(this@BaseScanActivity, Color.parseColor("#00000000"))  // 将Status bar设为透明
        BarUtils.setStatusBarLightMode(this@BaseScanActivity, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        previewView = PreviewView(this)
        cameraExecutor = Executors.newSingleThreadExecutor()

        // Must come before startCamera, since bindCameraUseCases passes this instance to the
        // analyzer.
        weChatQRCode = WeChatQRCodeHelper.init(this@BaseScanActivity)

        lifecycleScope.launch {
            // Permission is requested only when it is missing.
            if (!hasCameraPermission()) {
                ActivityCompat.requestPermissions(
                    this@BaseScanActivity, permissions, 10
                )
            } else {
                startCamera()
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // shutdown lets queued analysis tasks finish but refuses new ones.
        cameraExecutor.shutdown()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 10 matches the request code used in onCreate.
        if (requestCode == 10) {
            if (hasCameraPermission()) {
                startCamera()
            } else {
                Toast.makeText(
                    this,
                    "Permissions not granted by the user.",
                    Toast.LENGTH_SHORT
                ).show()
                finish()
            }
        }
    }

    /**
     * True only when every entry in permissions is granted; at present that is just CAMERA.
     */
    fun hasCameraPermission() = permissions.all {
        ContextCompat.checkSelfPermission(
            baseContext, it
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * A no-op hook that runs on the UI thread with the first decoded string.
     */
    open fun onScanResult(code: String) {
    }


    fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        // The listener runs on the main executor because CameraX requires bindToLifecycle to be
        // called on the main thread.
        cameraProviderFuture.addListener(
            { bindCameraUseCases(this, cameraProviderFuture) },
            ContextCompat.getMainExecutor(this)
        )
    }

    /**
     * Unbinds the use cases but leaves the executor running, so startCamera can bind again later.
     */
    fun releaseCamera() {
        //释放相机
        cameraProvider?.unbindAll()
    }

}

/*
 * Runs the camera QR scanner. onCreate shows the Compose UI, sets up the view model, a
 * single-thread analysis executor and the WeChatQRCode detector. It then starts the camera once
 * permission is granted and sends view-model events to ResultCollector. startCamera waits for the
 * CameraX provider and binds a preview and an image analysis to this activity. The analyzer
 * callback moves to the UI thread and passes the first decoded string to the view model.
 * cameraSelector and qrCodeAnalyzer are public so that ResultCollector can switch cameras and
 * reach the analyzer.
 */
package com.fensaren.phone_scan.activity

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.activity.viewModels
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.BarUtils
import com.example.wechatqrcodenative.WeChatQRCode
import com.google.common.util.concurrent.ListenableFuture
import com.fensaren.phone_scan.databinding.ActivityScanBinding
import com.fensaren.phone_scan.view_model.ScanViewModel
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.launch
import logging.Logger
import preferences.SpUtils
import qrcode.WeChatQRCodeHelper.init
import ui.ScanScreen

@Route(path = "/phone_scan/scan")
class ScanActivity(
    @JvmField
    @Autowired(name = "scan_type")
    var scanType: String = ""
) : Hilt_ScanActivity() {

    companion object {
        private val REQUIRED_PERMISSIONS = arrayOf(Manifest.permission.CAMERA)

        init {
            // The native library is loaded once, when the class is initialised, before any
            // instance creates the detector in onCreate.
            System.loadLibrary("wechatqrcodenative")
        }

        /**
         * Declare and bind preview and analysis use cases
         */
        private fun bindCameraUseCases(
            cameraProviderFuture: ListenableFuture<ProcessCameraProvider>,
            activity: ScanActivity
        ) {
            // This call runs only from the future's listener, so the provider is already available
            // when get is called.
            val cameraProvider: ProcessCameraProvider = cameraProviderFuture.get()

            // Preview
            val preview = Preview.Builder()
                .build()
                .also {
                    it.setSurfaceProvider(activity.binding.viewFinder.surfaceProvider)
                }

            // Building the image analysis use case
            val imageAnalysis = ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build()

            // Each bind creates a new analyzer and replaces the field, so a camera switch also
            // gives ResultCollector a new instance.
            activity.qrCodeAnalyzer = QRCodeAnalyzer(
                activity.applicationContext,
                activity.weChatQRCode
            ) { _, _, result, _ ->
                if (result.isNotEmpty()) {
                    Log.d("CameraXBasic", "QRCode: $result")
                    activity.runOnUiThread { postResult(result, activity) }
                }
            }
            imageAnalysis.setAnalyzer(activity.cameraExecutor, activity.qrCodeAnalyzer)

            // Unbind the use cases before rebinding them
            try {
                // Clearing earlier bindings first means a camera switch leaves only the new
                // preview and analysis bound. A binding failure is only logged.
                cameraProvider.unbindAll()

                cameraProvider.bindToLifecycle(
                    activity,
                    activity.cameraSelector,
                    preview,
                    imageAnalysis
                )

            } catch (ex: Exception) {
                Log.e("CameraXBasic", "Use case binding failed", ex)
            }

        }

        private fun postResult(result: List<String>, scanActivity: ScanActivity) {
            // When a frame holds several codes, only the first string is used. The non-empty check
            // in the analyzer callback guarantees that first() has an element.
            Logger.log("scan-result ===== %s", result.first())
            scanActivity.viewModel.onScanResult(result.first())
        }
    }

    /**
     * Inflated on first access, which happens in onCreate through setContentView.
     */
    private val binding: ActivityScanBinding by lazy {
        ActivityScanBinding.inflate(layoutInflater)
    }

    private val viewModel: ScanViewModel by viewModels<ScanViewModel>()

    /**
     * Created in onCreate and shut down in onDestroy.
     */
    private lateinit var cameraExecutor: ExecutorService

    private lateinit var weChatQRCode: WeChatQRCode

    lateinit var qrCodeAnalyzer: ImageAnalysis.Analyzer

    /**
     * The back camera is the default. onCreate may replace it for wallet payment scans, and
     * ResultCollector toggles it.
     */
    var cameraSelector: CameraSelector = CameraSelector.DEFAULT_BACK_CAMERA

    override fun applyStatusBarStyle() {
        // The status bar is made fully transparent, with light mode turned off.
        BarUtils.setStatusBarColor(this, Color.parseColor("#00000000"))
        BarUtils.setStatusBarLightMode(this, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.composeView.setContent {
            ScanScreen(scanType)
        }
        viewModel.initData(scanType)

        cameraExecutor = Executors.newSingleThreadExecutor()
        weChatQRCode = init(this)
        lifecycleScope.launch {
            // The saved direction applies only to wallet payment scans, and it falls back to the
            // back camera when nothing has been saved. Every other scan type starts on the back
            // camera.
            if (scanType == "ghl_e_wallet_scan_pay") {
                val isBack = SpUtils.getBoolean(
                    this@ScanActivity,
                    "ghl_scan_camera_direction_back",
                    true
                )
                cameraSelector = if (isBack) {
                    CameraSelector.DEFAULT_BACK_CAMERA
                } else {
                    CameraSelector.DEFAULT_FRONT_CAMERA
                }
            }
            if (hasCameraPermission()) {
                startCamera()
            } else {
                // Request code 10 is matched in onRequestPermissionsResult, which starts the
                // camera or closes the screen.
                ActivityCompat.requestPermissions(
                    this@ScanActivity,
                    REQUIRED_PERMISSIONS,
                    10
                )
            }
            // collect suspends for as long as lifecycleScope lives, so it must be the last step in
            // this coroutine.
            viewModel.events.collect(ResultCollector(this@ScanActivity))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        cameraExecutor.shutdown()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // If permission is still missing, the user sees a toast and the screen closes.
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

    private fun hasCameraPermission(): Boolean {
        // This returns true only when every permission in REQUIRED_PERMISSIONS is granted.
        return REQUIRED_PERMISSIONS.all {
            ContextCompat.checkSelfPermission(
                baseContext, it
            ) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Binding happens asynchronously on the main executor once the provider is ready. Calling this
     * again rebinds using the current cameraSelector.
     */
    fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener(
            { bindCameraUseCases(cameraProviderFuture, this) },
            ContextCompat.getMainExecutor(this)
        )
    }
}

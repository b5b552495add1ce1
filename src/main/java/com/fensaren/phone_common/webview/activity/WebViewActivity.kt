/*
 * Hosts a Compose web page and carries out the native requests it makes. onCreate fills url and
 * isShowTopBar from router extras, then builds a Scaffold holding an optional title bar, a bottom
 * sheet for choosing an image source, and CommonWebView. A web file-chooser request is first
 * stored by onShowFileChooser and then sent by fileChooserMode to the camera, the file picker or
 * the sheet. The mode is set by an earlier "chooseImage" JS call, the result returns through
 * onActivityResult, and resetFileChooser restores the defaults. JS "getAppPermission" and
 * startCameraCapture share permission request 2433 and are told apart by
 * pendingPermissionCallback.
 */
package com.fensaren.phone_common.webview.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.webkit.ValueCallback
import android.webkit.WebChromeClient.FileChooserParams
import android.webkit.WebView
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Scaffold
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.phone_common.web_page.view_model.WebPageViewModel
import com.fensaren.phone_common.webview.js_interface.model.JsInterfaceDataModel
import com.fensaren.phone_common.webview.ui.view.CommonWebView
import com.fensaren.phone_common.webview.ui.view.CommonWebViewTopBarView
import com.fensaren.project_common.location.LocationService
import com.fensaren.project_common.view_model.ImageViewModel
import camera.CameraCapture
import kotlinx.coroutines.launch
import location.LocationCallback
import jsbridge.JsResult
import navigation.Navigator
import navigation.Scheme
import links.UrlBuilder
import permission.PermissionList
import event.EventBus
import logging.Logger
import picker.ImageSourceSheet
import bottomsheet.ModalSheetLayout
import bottomsheet.showSheet
import ext.orFalse

@Route(path = "/module_webview/webview")
class WebViewActivity constructor(
    @JvmField
    @Autowired(name = "url")
    var url: String? = "",
    @JvmField
    @Autowired(name = "is_show_top_bar")
    var isShowTopBar: Boolean? = true,
) : Hilt_WebViewActivity() {

    /**
     * Assigned in onCreate and used only by the "getCurrentPosition" JS call.
     */
    private lateinit var locationService: LocationService
    /**
     * Holds the JS callback of a camera "getAppPermission" request until request 2433 is answered.
     * If it is null, the request came from startCameraCapture.
     */
    private var pendingPermissionCallback: ((Any) -> Unit)? = null

    /**
     * WebView callback for the pending file-chooser request, answered with URIs or null and then
     * cleared.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    private var fileChooserParams: FileChooserParams? = null
    private var cameraCapture: CameraCapture? = null
    /**
     * True only after "chooseImage" with sourceType "camera" and capture "user". Reset to false by
     * resetFileChooser.
     */
    private var useFrontCamera: Boolean = false
    /**
     * One of "camera", "file" or "file_camera". It is read when the next chooser request arrives
     * and falls back to "file_camera" on reset, so a chooseImage setting applies to a single
     * request.
     */
    private var fileChooserMode: String = "file_camera"

    private val webPageViewModel: WebPageViewModel by viewModels()
    private val imageViewModel: ImageViewModel by viewModels()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result that is not OK, whatever its request code, answers the pending callback with
        // null and clears the chooser state.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // 2177 is the file-picker request started by launchFileChooser. parseResult turns
                // the returned intent into the Uri array the WebView expects.
                2177 -> {
                    val results = FileChooserParams.parseResult(resultCode, data)
                    filePathCallback?.onReceiveValue(results)
                    resetFileChooser()
                }

                // 2178 is treated as the camera result, and the image location is taken from the
                // CameraCapture made in startCameraCapture.
                2178 -> {
                    val imageUri: Uri? = cameraCapture?.uri()
                    // Only a non-null capture Uri is delivered, wrapped as a one-element array.
                    imageUri?.let { filePathCallback?.onReceiveValue(arrayOf(it)) }
                    resetFileChooser()
                }
            }
        } else {
            filePathCallback?.onReceiveValue(null)
            resetFileChooser()
        }
    }

    @OptIn(ExperimentalMaterialApi::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContent, because the composition reads url and isShowTopBar.
        ARouter.getInstance().inject(this)
        setContent {
            // Holds the page title reported by onTitleChanged, which the top bar displays.
            val textState = remember { mutableStateOf("") }
            Scaffold(
                topBar = {
                    if (isShowTopBar.orFalse()) {
                        CommonWebViewTopBarView(textState.value)
                    }
                }
            ) {
                // The sheet offers three actions. Dismissing answers the WebView with null through
                // resetFileChooser(true), and the other two start the file picker or the camera.
                // Each action then hides the sheet.
                ModalSheetLayout(
                    confirmStateChange = { false },
                    sheetContent = { modalSheetState, sheetScope ->
                        ImageSourceSheet(
                            onResetAndHide = {
                                resetFileChooser(true)
                                sheetScope.launch {
                                    modalSheetState.hide()
                                }
                            },
                            onFileChooser = {
                                launchFileChooser()
                                sheetScope.launch {
                                    modalSheetState.hide()
                                }
                            },
                            onCamera = {
                                startCameraCapture()
                                sheetScope.launch {
                                    modalSheetState.hide()
                                }
                            }
                        )
                    }
                ) { modalSheetState, sheetScope ->
                    CommonWebView(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(it),
                        url = url ?: "",
                        handleExternal = isShowTopBar.orFalse(),
                        onTitleChanged = { textState.value = it },
                        onShowFileChooser = { webView, filePathCallback, fileChooserParams ->
                            val result = onShowFileChooser(webView, filePathCallback, fileChooserParams)
                            when (fileChooserMode) {
                                "camera" -> startCameraCapture()
                                "file" -> launchFileChooser()
                                "file_camera" -> sheetScope.launch {
                                    // For the default mode the user picks the source in the sheet.
                                    // onShowFileChooser has already stored the callback and
                                    // returned true, so the WebView waits for whichever path
                                    // answers it.
                                    modalSheetState.showSheet()
                                }
                            }
                            result
                        },
                        onJsMessage = { jsInterfaceDataModel, callback ->
                            dispatchJsCall(jsInterfaceDataModel, callback)
                        }
                    )
                }
            }
        }

        // Built after setContent from the activity result registry and lifecycle.
        locationService = LocationService(this, this.activityResultRegistry, this.lifecycle, null)

        // Collects app-wide events while the activity is alive and skips null events. A close
        // event finishes the page, and scan content is passed to the view model as a Map<String,
        // Any>.
        lifecycleScope.launchWhenCreated {
            EventBus.instance.events().collect {
                it ?: return@collect
                if (it.event == "web_page_event_close") {
                    finish()
                } else if (it.event == "web_page_event_scan_content") {
                    webPageViewModel.invokeCallback(data = it.data as Map<String, Any>)
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Granted: a JS caller receives the default JsResult. With no JS caller and a chooser
        // pending, the camera starts. Denied: a JS caller receives code 10001, or else the pending
        // chooser is cancelled with null. The JS callback is cleared afterwards in both cases.
        if (requestCode == 2433) {
            if (hasCameraPermissions()) {
                pendingPermissionCallback?.invoke(JsResult.build())
                // pendingPermissionCallback is still set at this point, so the camera starts only
                // when the request came from startCameraCapture.
                if (pendingPermissionCallback == null && filePathCallback != null) {
                    startCameraCapture()
                }
            } else {
                pendingPermissionCallback?.invoke(JsResult.build(10001))
                if (pendingPermissionCallback == null && filePathCallback != null) {
                    resetFileChooser(true)
                }
                ToastUtils.showShort("Permissions not granted by the user.")
            }
            pendingPermissionCallback = null
        }
    }

    /**
     * Returns true only if every permission in PermissionList.cameraPermissions() is granted. It
     * stops at the first denial, and an empty list yields true.
     */
    private fun hasCameraPermissions(): Boolean {
        val permissions: Array<String> = PermissionList.cameraPermissions()
        var grant = true
        for (value in permissions) {
            if (ContextCompat.checkSelfPermission(this, value) != PackageManager.PERMISSION_GRANTED) {
                grant = false
                break
            }
        }
        return grant
    }

    /**
     * With cancel set, the WebView is answered with null before the callback is dropped. The
     * camera returns to the back lens and the mode returns to "file_camera".
     */
    private fun resetFileChooser(cancel: Boolean = false) {
        if (cancel) filePathCallback?.onReceiveValue(null)
        filePathCallback = null
        fileChooserParams = null
        cameraCapture = null
        fileChooserMode = "file_camera"
        useFrontCamera = false
    }

    /**
     * Returns true when the method is handled here. "chooseImage" only records the mode and
     * returns false without calling back. Unknown methods go to the view model, whose return value
     * is passed through.
     */
    private fun dispatchJsCall(jsInterfaceDataModel: JsInterfaceDataModel, callback: (Any) -> Unit): Boolean {
        when (jsInterfaceDataModel.method) {
            "chooseImage" -> {
                val sourceType = jsInterfaceDataModel.params["sourceType"]
                val capture = jsInterfaceDataModel.params["capture"]
                // Example: sourceType "camera" with capture "user" selects camera mode with the
                // front lens. "album" selects "file". Any other or missing sourceType selects
                // "file_camera", and capture is read only for camera.
                when {
                    sourceType == "camera" -> {
                        fileChooserMode = "camera"
                        useFrontCamera = (capture == "user")
                    }
                    sourceType == "album" -> fileChooserMode = "file"
                    else -> fileChooserMode = "file_camera"
                }
                return false
            }
            "saveImage" -> {
                // A missing or non-string image becomes "". is_success reports only whether the
                // string was non-blank, not the outcome of saveImage.
                val result = jsInterfaceDataModel.params["image"] as? String ?: ""
                imageViewModel.saveImage(result)
                val data = JsResult.build()
                data.put("is_success", result.isNotBlank())
                callback.invoke(data)
                return true
            }
            "openExternalLink" -> {
                // As with saveImage, is_success only reflects whether the url was non-blank.
                val result = jsInterfaceDataModel.params["url"] as? String ?: ""
                Navigator.external.openLink(this, result)
                val data = JsResult.build()
                data.put("is_success", result.isNotBlank())
                callback.invoke(data)
                return true
            }
            "getCurrentPosition" -> {
                // A non-null location answers code 0 with lat/lng. A null location with regeocode
                // restarts the service and sends nothing yet. All other outcomes answer code 10001
                // with lat and lng set to 0.0.
                locationService.requestLocation(object : LocationCallback {
                    override fun onLocation(location: Location?, regeocode: Boolean) {
                        when {
                            location != null -> {
                                val data = JsResult.build(0)
                                data.put("lat", location.latitude)
                                data.put("lng", location.longitude)
                                callback.invoke(data)
                            }
                            regeocode -> {
                                locationService.restart()
                            }
                            else -> {
                                val data = JsResult.build(10001)
                                data.put("lat", 0.0)
                                data.put("lng", 0.0)
                                callback.invoke(data)
                            }
                        }
                    }

                    override fun onTimeout() {
                        val data = JsResult.build(10001)
                        data.put("lat", 0.0)
                        data.put("lng", 0.0)
                        callback.invoke(data)
                    }

                    override fun onError() {
                        val data = JsResult.build(10001)
                        data.put("lat", 0.0)
                        data.put("lng", 0.0)
                        callback.invoke(data)
                    }

                    // Cancellation sends nothing back to the page.
                    override fun onCancel() {}
                })
                // Started only after the callback has been registered with requestLocation.
                locationService.start()
                return true
            }
            "openAppSetting" -> {
                // Opens the system details screen for this app's own package.
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)).addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                )
                startActivity(intent)
                return true
            }
            "openPage" -> {
                try {
                    // The URL is the scheme, then "://", then key, with params (empty when absent
                    // or not a map) passed to UrlBuilder. Any exception is logged and the call
                    // still reports handled.
                    val path = jsInterfaceDataModel.params["key"].toString()
                    val params = jsInterfaceDataModel.params["params"] as? Map<String, Any>

                    val url = UrlBuilder.build(Scheme.value() + "://" + path, params ?: emptyMap())
                    val navigator = Navigator(this)
                    navigator.open(url)
                } catch (ex: Exception) {
                    Logger.error("JsInterface openPage error: $ex")
                }
                return true
            }
            "getAppPermission" -> {
                // Only type "camera" triggers a permission request. Any other type answers at once
                // with the default JsResult, without checking permissions.
                if (jsInterfaceDataModel.params["type"] == "camera") {
                    pendingPermissionCallback = callback
                    ActivityCompat.requestPermissions(this, PermissionList.cameraPermissions(), 2433)
                } else {
                    callback.invoke(JsResult.build())
                }
                return true
            }
            "pageBack" -> {
                this.finish()
                return true
            }
            else -> return webPageViewModel.handleReceivedEvent(this, jsInterfaceDataModel.method, jsInterfaceDataModel.params, callback = {
                callback.invoke(it)
            })
        }
    }

    /**
     * Any earlier pending callback is answered with null before being replaced, so at most one
     * request is outstanding. Returning true tells the WebView the app will answer the callback.
     */
    private fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        if (this.filePathCallback != null) {
            this.filePathCallback!!.onReceiveValue(null)
            this.filePathCallback = null
        }
        this.filePathCallback = filePathCallback
        this.fileChooserParams = fileChooserParams
        return true
    }

    /**
     * Builds the picker intent from the stored FileChooserParams. If no activity can handle it,
     * the WebView receives null and a toast is shown.
     */
    private fun launchFileChooser() {
        try {
            val intent = fileChooserParams?.createIntent()
            intent?.let {
                startActivityForResult(it, 2177)
            }
        } catch (e: ActivityNotFoundException) {
            filePathCallback?.onReceiveValue(null)
            filePathCallback = null
            ToastUtils.showShort("Cannot Open File Chooser")
        }
    }

    /**
     * Without camera permission it asks via request 2433. Because pendingPermissionCallback is
     * null for this path, a grant re-enters this method and a denial cancels the chooser.
     */
    private fun startCameraCapture() {
        if (hasCameraPermissions()) {
            cameraCapture = CameraCapture(this, useFrontCamera)
            cameraCapture!!.start()
        } else {
            ActivityCompat.requestPermissions(this, PermissionList.cameraPermissions(), 2433)
        }
    }
}

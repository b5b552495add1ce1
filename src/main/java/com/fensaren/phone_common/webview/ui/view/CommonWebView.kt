/*
 * Hosts a web page inside Compose through an Android WebView and adds a matching 44dp top bar. The
 * WebView is built once in the AndroidView factory, and the update block loads the given url.
 * Page-level events go back to the caller through optional callbacks: page title, file chooser,
 * URL routing through UrlRouter, and JavaScript messages. Page scripts send JSON strings to a
 * bridge object. Its reply function and a fallback reply both run a named JavaScript callback on
 * the UI thread. A shared loading flag keeps a LoadingView overlay shown until a page finishes.
 */
package com.fensaren.phone_common.webview.ui.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.net.Uri
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

import com.blankj.utilcode.util.GsonUtils
import com.fensaren.phone_common.R
import com.fensaren.phone_common.webview.js_interface.model.JsInterfaceDataModel
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop

import modifiers.appClickable

import jsbridge.JsResult

import logging.Logger

import router.UrlRouter

import theme.AppColors
import theme.AppTextStyles

import widget.LoadingView

@SuppressLint("SetJavaScriptEnabled")
@Composable
fun CommonWebView(
    modifier: Modifier = Modifier,
    url: String = "",
    handleExternal: Boolean,
    onTitleChanged: ((String) -> Unit)? = null,
    onShowFileChooser: ((WebView?, ValueCallback<Array<Uri>>?, WebChromeClient.FileChooserParams?) -> Boolean)? = null,
    onJsMessage: ((JsInterfaceDataModel, (Any) -> Unit) -> Boolean)? = null
) {
    // Starts true so the overlay shows before anything has loaded; only onPageFinished below
    // clears it, which recomposes and removes the LoadingView.
    var loading by remember { mutableStateOf(true) }

    AndroidView(
        factory = { context: Context ->
            WebView(context).apply {
                // Clients are set inside the factory, so they capture handleExternal and the
                // callbacks from the first composition.
                webViewClient = object : WebViewClient() {
                    override fun onPageFinished(view: WebView?, url: String?) {
                        super.onPageFinished(view, url)
                        // Clears the flag on every finished page; the first finish is what hides
                        // the overlay.
                        loading = false
                    }

                    override fun onPageStarted(view: WebView?, url: String?, favicon: android.graphics.Bitmap?) {
                        super.onPageStarted(view, url, favicon)
                    }

                    override fun onReceivedError(
                        view: WebView?,
                        request: WebResourceRequest?,
                        error: WebResourceError?
                    ) {
                        super.onReceivedError(view, request, error)
                        // Errors are only logged; loading stays as it is and the page is not
                        // retried.
                        Logger.log("common-web === %s", error.toString())
                    }

                    override fun shouldOverrideUrlLoading(
                        view: WebView?,
                        request: WebResourceRequest?
                    ): Boolean {
                        // A request without a URL returns false, so the WebView loads it itself.
                        if (request?.url == null) return false
                        return if (view != null) {
                            // The router's Boolean is returned as-is: true stops the WebView from
                            // loading the URL, false lets it load. The handleExternal parameter is
                            // passed through unchanged.
                            UrlRouter(view.context)
                                .handle(
                                    request.url.toString(),
                                    handleExternal
                                )
                        } else super.shouldOverrideUrlLoading(view, request)
                    }
                }
                webChromeClient = object : WebChromeClient() {
                    override fun onReceivedTitle(view: WebView?, title: String?) {
                        // A null title becomes an empty string, so the caller always receives a
                        // non-null String.
                        onTitleChanged?.invoke(title ?: "")
                    }

                    override fun onShowFileChooser(
                        webView: WebView?,
                        filePathCallback: ValueCallback<Array<Uri>>?,
                        fileChooserParams: FileChooserParams?
                    ): Boolean {
                        // With no caller handler this returns false, which tells the WebView no
                        // chooser was shown and filePathCallback will not be invoked.
                        return onShowFileChooser?.invoke(
                            webView,
                            filePathCallback,
                            fileChooserParams
                        ) ?: false
                    }
                }
                with(settings) {
                    loadsImagesAutomatically = true
                    javaScriptEnabled = true
                    domStorageEnabled = true
                    useWideViewPort = true
                    loadWithOverviewMode = true
                    setSupportZoom(false)
                    builtInZoomControls = false
                    displayZoomControls = false
                    javaScriptCanOpenWindowsAutomatically = true
                    // Every load goes to the network instead of the HTTP cache.
                    cacheMode = WebSettings.LOAD_NO_CACHE
                    // Appends to the WebView's default user agent instead of replacing it.
                    userAgentString += "; android; merchant_app"
                }
                // JavascriptInterface methods run off the UI thread, so the script is posted to
                // the Activity's UI thread. The context must therefore be an Activity. The script
                // is the callback name with params interpolated by toString(): callback "cb" and
                // params "{a:1}" give "Javascript:cb({a:1})".
                fun evaluateJsCallback(callback: String, params: Any) {
                    (context as Activity).runOnUiThread {
                        evaluateJavascript("Javascript:$callback($params)", null)
                    }
                }
                // The object is exposed to page scripts under the name __jsbridge, so pages call
                // __jsbridge.postMessage(jsonString).
                addJavascriptInterface(
                    object {
                        @JavascriptInterface
                        fun postMessage(message: String) {
                            // Parses the JSON message; its callback field names the page function
                            // that receives any reply.
                            val dataModel = GsonUtils.fromJson(message, JsInterfaceDataModel::class.java)
                            // The handler gets the model and a reply function bound to that
                            // callback. Returning true means it takes charge of replying. A
                            // missing handler counts as false.
                            val handled = onJsMessage?.invoke(dataModel) { params ->
                                evaluateJsCallback(dataModel.callback, params)
                            } ?: false
                            // No handler took the message: answer the callback with code 10000
                            if (!handled) {
                                evaluateJsCallback(
                                    callback = dataModel.callback,
                                    params = JsResult.of(10000)
                                )
                            }
                        }
                    },
                    "__jsbridge"
                )
                isVerticalScrollBarEnabled = false
                isHorizontalScrollBarEnabled = false
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
        },
        modifier = modifier,
        update = {
            it.loadUrl(url)
            JSHookAop.loadUrl(
                it,
                url
            )
        }
    )
    // Emitted after the web view as a sibling in the caller's layout, and only while loading is
    // true.
    if (loading) {
        LoadingView(Modifier.fillMaxSize())
    }
}

/**
 * Builds a 44dp row with a back icon, a centered single-line title and a close icon. Both icons
 * finish the hosting Activity.
 */
@Composable
fun CommonWebViewTopBarView(title: String) {
    // The composition's context must be an Activity, because finish() is called on it.
    val activity = LocalContext.current as Activity
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(44.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Each icon is 24dp plus 12dp padding per side, so it is 48dp wide.
        Image(
            painter = painterResource(R.drawable.ic_common_back_gray),
            contentDescription = null,
            modifier = Modifier
                .appClickable(
                    onClick = {
                        activity.finish()
                    }
                )
                .fillMaxHeight()
                .padding(horizontal = 12.dp)
                .size(24.dp)
        )
        // weight(1f) gives the title all width left between the icons. The icons are equally wide,
        // 48dp each, so the centered text sits in the middle of the bar. Long titles are cut with
        // an ellipsis on one line.
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            style = AppTextStyles
                .title()
                .copy(color = AppColors.title()),
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        // Does the same as the back icon; both close the screen with activity.finish().
        Image(
            painter = painterResource(R.drawable.ic_common_close),
            contentDescription = null,
            modifier = Modifier
                .appClickable(
                    onClick = {
                        activity.finish()
                    }
                )
                .fillMaxHeight()
                .padding(horizontal = 12.dp)
                .size(24.dp)
        )
    }
}

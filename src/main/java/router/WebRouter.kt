package router

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.alibaba.android.arouter.launcher.ARouter
import navigation.Navigator
import navigation.Scheme
import navigation.WebNavigator

/** Opens a web page from [context]. */
class WebRouter(private val context: Context) {
    fun open(url: String, showTopBar: Boolean) = WebNavigator.open(url, showTopBar, context)
}

/** Where a web view's link goes: web pages stay in the web view, app links open the app's page. */
class UrlRouter(private val context: Context) {
    /** True when the link was handled here; other schemes open outside when [handleExternal]. */
    fun handle(url: String, handleExternal: Boolean): Boolean {
        val uri = Uri.parse(url)
        return when (uri.scheme) {
            "http", "https" -> false
            Scheme.value() -> true.also { ARouter.getInstance().build(uri).navigation(context) }
            else -> handleExternal.also { if (it) Navigator.external.openLink(context, url) }
        }
    }
}

/** ARouter's services for the Autowired injectors. */
object ARouterAccess {
    fun instance() = this

    fun <T> getService(service: Class<out T>): T? = ARouter.getInstance().navigation(service)
}

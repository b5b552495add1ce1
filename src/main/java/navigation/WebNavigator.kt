package navigation

import android.content.Context

/** Opens a web page in the app's web view. */
object WebNavigator {
    fun open(url: String, showTopBar: Boolean, context: Context? = null) = Routes.open(
        Routes.build(Routes.WEB_VIEW).withString("url", url).withBoolean("is_show_top_bar", showTopBar), context
    )
}

package navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ActivityUtils

/** Opens an app link (scheme://path?extras) from [activity]; the companion holds the app-wide moves. */
class Navigator(private val activity: Activity) {
    fun open(url: String) {
        ARouter.getInstance().build(Uri.parse(url)).navigation(activity)
    }

    /** Links that leave the app. */
    object External {
        fun openLink(context: Context, url: String) {
            if (url.isBlank()) return
            runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
        }
    }

    companion object {
        val external = External

        fun back() {
            ActivityUtils.getTopActivity()?.finish()
        }

        fun openSubOrder(subOrderId: String?) =
            Routes.open(Routes.build(Routes.SUB_ORDER_DETAIL).withString("sub_order_id", subOrderId.orEmpty()))
    }
}

/** The scheme of the app's own links. */
object Scheme {
    fun value() = "phonepos"
}

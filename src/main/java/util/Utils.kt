package util

import android.app.Activity
import router.WebRouter

/** Opens one of the shop's web modules ("attendance") in the app's web view. */
object Utils {
    fun presentLaunchContainer(activity: Activity, name: String) = WebRouter(activity).open(name, true)
}

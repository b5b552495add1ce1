package router

import android.app.Activity
import api.ApiEnvironment
import navigation.WebNavigator

/** Opens the backend's management page named by [key] (pages/<key>/index). */
object PageRouter {
    fun open(activity: Activity, key: String) =
        WebNavigator.open("${ApiEnvironment.webPageUrl}/#/pages/$key/index", false, activity)
}

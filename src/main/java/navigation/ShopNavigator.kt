package navigation

import android.app.Activity

/** Opens the shop switcher; MainActivity reloads when it answers RESULT_OK to request 257. */
object ShopNavigator {
    fun openShopInfo(activity: Activity) = Routes.build("/phone_manage/select_shop").navigation(activity, 257)
}

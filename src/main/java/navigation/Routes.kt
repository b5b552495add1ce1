/*
 * Keeps the ARouter paths the navigators open and the two helpers every navigation goes through. A
 * caller passes a path to build, which returns an ARouter Postcard; the caller adds extras to it,
 * then hands it to open, which starts the target. A Postcard is a one-shot description of the
 * target, so each navigation builds a fresh one.
 */
package navigation

import android.app.Activity
import android.content.Context
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter

/** The ARouter paths the navigators open, with the extras each target reads. */
object Routes {
    /**
     * By ARouter's convention, the first segment of each path is its group, so all paths under one
     * segment share the routing table that ARouter loads for that group.
     */
    const val MAIN = "/app/main"
    const val WEB_VIEW = "/module_webview/webview"
    const val SUBSCRIPTION = "/phone_common/subscription"
    const val PARENT_ORDER_DETAIL = "/phone_order/parent_order_detail"
    const val HISTORY_ONLINE_ORDER_DETAIL = "/phone_order/history_online_order_detail"
    const val SUB_ORDER_DETAIL = "/phone_order/sub/detail"
    const val TABLE_DETAIL = "/phone_table/table_detail"
    const val PLACE_ORDER = "/phone_order/place_order"
    const val TOP_PRODUCT_REPORT = "/phone_report/top_product_statistics_report"
    const val PRODUCT_DETAIL_REPORT = "/phone_report/product_detail_statistics_report"
    const val REPORT_SEND_EMAIL = "/phone_report/report_send_email"
    const val REPORT_SEND_EMAIL_SUCCESS = "/phone_report/report_send_email_success"
    const val REPORT_SETTING = "/phone_report/report_setting"
    const val EMAIL_REPORT_SETTING = "/phone_report/email_report_setting"
    const val NEW_REPORT_PRINT = "/phone_report/new_report_print"
    const val SHOP_ORDER_REPORT = "/phone_report/shop_order_report"
    const val TOP_CATEGORY_REPORT = "/phone_report/top_category_statistics_report"
    const val CHECKOUT = "/phone_checkout/checkout"

    /**
     * Each call asks the ARouter singleton for a new Postcard, so extras added for one navigation
     * never carry over to the next.
     */
    fun build(path: String): Postcard = ARouter.getInstance().build(path)

    /** Opens [postcard] from [context] when there is one, else from the application. */
    fun open(postcard: Postcard, context: Context? = null) {
        // Only an Activity is used as the starting point; any other Context, such as an
        // Application, is treated like null and navigation() runs without one.
        if (context is Activity) postcard.navigation(context) else postcard.navigation()
    }
}

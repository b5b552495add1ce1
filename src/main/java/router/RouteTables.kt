/*
 * Adds ARouter route groups at runtime from a fixed table of paths and class names. register first
 * adds ARouter's own group and runs its private afterInit step through reflection. It then loads
 * each listed class by name and drops the ones that fail to load. The rest are grouped by the
 * first path segment, and one route group is added per segment, with each class typed as a
 * fragment route or an activity route.
 */
package router

import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.routes.`ARouter$$Group$$arouter`

/**
 * The route tables ARouter's annotation processor would generate: each @Route path and its class,
 * added after ARouter.init, one group per first path segment. A class not in the build is skipped.
 */
object RouteTables {
    /**
     * Each path needs at least two slash-separated parts, because its group is the text between
     * the first and second slash; for example, "/phone_order/sub/detail" goes in group
     * phone_order. Order in this list does not matter, since the pairs are regrouped, but if a
     * path appeared twice the later entry would overwrite the earlier one in its group.
     */
    private val routes = listOf(
        "/app/main" to "com.fensaren.phone_app.main.activity.MainActivity",
        "/module_webview/webview" to "com.fensaren.phone_common.webview.activity.WebViewActivity",
        "/phone_checkout/temporary_charge" to "com.fensaren.phone_checkout.temporary_price.activity.TemporaryChargeActivity",
        "/phone_common/subscription" to "com.fensaren.phone_common.subscription.activity.SubscriptionActivity",
        "/phone_manage/account" to "com.fensaren.phone_manage.account.activity.AccountActivity",
        "/phone_manage/account_delete" to "com.fensaren.phone_manage.manage.activity.AccountDeleteActivity",
        "/phone_manage/call_service" to "com.fensaren.phone_manage.call_service.activity.CallServiceActivity",
        "/phone_manage/language" to "com.fensaren.phone_manage.language.activity.LanguageActivity",
        "/phone_manage/manage" to "com.fensaren.phone_manage.manage.fragment.ManageFragment",
        "/phone_manage/message_center" to "com.fensaren.phone_manage.message_center.activity.MessageCenterActivity",
        "/phone_manage/modify_password" to "com.fensaren.phone_manage.account.activity.ModifyPasswordActivity",
        "/phone_manage/payment_integration" to "com.fensaren.phone_manage.manage.activity.PaymentIntegrationActivity",
        "/phone_manage/select_shop" to "com.fensaren.phone_manage.manage.activity.SelectShopActivity",
        "/phone_manage/setting" to "com.fensaren.phone_manage.manage.activity.SettingActivity",
        "/phone_manage/third_delivery_setting" to "com.fensaren.phone_manage.delivery_setting.activity.ThirdDeliverySettingActivity",
        "/phone_manage/transfer" to "com.fensaren.phone_manage.manage.activity.TransferActivity",
        "/phone_order/history_online_order_detail" to "com.fensaren.phone_order.history_online_order_detail.activity.HistoryOnlineOrderDetailActivity",
        "/phone_order/online_order_detail" to "com.fensaren.phone_order.online_order.activity.OnlineOrderDetailActivity",
        "/phone_order/open_price_dish_confirm" to "com.fensaren.phone_order.open_price.activity.OpenPriceDishConfirmActivity",
        "/phone_order/order" to "com.fensaren.phone_order.main_order.fragment.OrderFragment",
        "/phone_order/place_order" to "com.fensaren.phone_order.place_order.activity.PlaceOrderActivity",
        "/phone_order/sub/detail" to "com.fensaren.phone_order.sub_order_detail.activity.SubOrderDetailActivity",
        "/phone_printer/printer_type_list" to "com.fensaren.phone_printer.printer_type_list.activity.PrinterTypeListActivity",
        "/phone_report/email_report_setting" to "com.fensaren.phone_report.setting.activity.EmailReportSettingActivity",
        "/phone_report/new_report_print" to "com.fensaren.phone_report.report_print.activity.NewReportPrintActivity",
        "/phone_report/product_detail_statistics_report" to "com.fensaren.phone_report.top_product_statistics_report.activity.ProductDetailStatisticsReportActivity",
        "/phone_report/report_print" to "com.fensaren.phone_report.report_print.activity.ReportPrintActivity",
        "/phone_report/report_send_email" to "com.fensaren.phone_report.email.activity.ReportSendEmailActivity",
        "/phone_report/report_send_email_success" to "com.fensaren.phone_report.email.activity.ReportSendEmailSuccessActivity",
        "/phone_report/report_setting" to "com.fensaren.phone_report.setting.activity.ReportSettingActivity",
        "/phone_report/shop_order_report" to "com.fensaren.phone_report.store_order_report.activity.ShopOrderReportActivity",
        "/phone_report/top_category_statistics_report" to "com.fensaren.phone_report.top_category_statistics_report.activity.TopCategoryStatisticsReportActivity",
        "/phone_report/top_product_statistics_report" to "com.fensaren.phone_report.top_product_statistics_report.activity.TopProductStatisticsReportActivity",
        "/phone_scan/scan" to "com.fensaren.phone_scan.activity.ScanActivity",
        "/phone_table/search_table" to "com.fensaren.phone_table.table.activity.SearchTableActivity",
        "/phone_table/table" to "com.fensaren.phone_table.table.fragment.TableFragment",
        "/phone_table/table_detail" to "com.fensaren.phone_table.table_detail.activity.TableDetailActivity",
        "/phone_order/parent_order_detail" to "com.fensaren.phone_order.parent_order_detail.activity.ParentOrderDetailActivity",
        "/phone_checkout/checkout" to "com.fensaren.phone_checkout.checkout.activity.CheckoutActivity"
    )

    fun register() {
        // ARouter's own services (Autowired extras, interceptors) are in its "arouter" group; its
        // start step looks the interceptor service up again once that group is in.
        ARouter.getInstance().addRouteGroup(`ARouter$$Group$$arouter`())
        // afterInit is found by name and made accessible. invoke(null) passes no receiver, so the
        // method must be static. If the class or method cannot be found, the exception propagates
        // and none of the listed routes are added.
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredMethod("afterInit")
            .apply { isAccessible = true }.invoke(null)
        // runCatching around Class.forName drops only the pair whose class cannot be loaded.
        // split('/')[1] is the segment after the leading slash, because index 0 is the empty text
        // before it.
        routes.mapNotNull { (path, name) -> runCatching { path to Class.forName(name) }.getOrNull() }
            .groupBy { (path, _) -> path.split('/')[1] }
            .forEach { (group, entries) ->
                ARouter.getInstance().addRouteGroup { atlas ->
                    entries.forEach { (path, cls) ->
                        val type = if (Fragment::class.java.isAssignableFrom(cls)) RouteType.FRAGMENT else RouteType.ACTIVITY
                        // Classes that extend androidx Fragment are registered as FRAGMENT, and
                        // every other class as ACTIVITY. The null argument gives the route no
                        // declared parameter types. The group written here matches the key the
                        // lambda was grouped under.
                        atlas[path] = RouteMeta.build(type, cls, path, group, null, -1, Int.MIN_VALUE)
                    }
                }
            }
    }
}

package navigation

import android.app.Activity
import android.content.Intent

object PageNavigator {
    /** The subscription page for the shop. */
    fun openSubscription(shopId: String, storeCode: String, shopName: String) = Routes.open(
        Routes.build(Routes.SUBSCRIPTION).withString("url", "subscription?shop_id=$shopId&store_code=$storeCode&shop_name=$shopName")
    )

    /** The loyalty page of a scanned coupon or member, in the shop's web pages. */
    fun openCrmDetail(couponId: String? = null, userId: String? = null) = WebNavigator.open(
        "${api.ApiEnvironment.webPageUrl}/#/pages/crm/detail?coupon_id=${couponId.orEmpty()}&user_id=${userId.orEmpty()}", false
    )

    /** The menu, to order for a scanned empty table. */
    fun openTable(tableId: String?, tableNum: String?) = OrderNavigator.startOrdering(tableId.orEmpty(), tableNum.orEmpty())
}

object ReportNavigator {
    /** The products report of one category, with the category report's filters. */
    fun TopCategorySalesReport(
        shopId: String, categoryId: String, categoryName: String, filterTimeJson: String,
        selectedTimeType: String, orderType: Any?, deliveryPlatform: Any?,
    ) = Routes.open(
        Routes.build(Routes.TOP_PRODUCT_REPORT).withString("shop_id", shopId).withString("category_id", categoryId)
            .withString("category_name", categoryName).withString("filter_time_json", filterTimeJson)
            .withString("selected_time_type", selectedTimeType).withString("order_type", orderType?.toString().orEmpty())
            .withString("delivery_platform", deliveryPlatform?.toString().orEmpty())
    )

    /** One product's sales by specification, with the products report's filters. */
    fun productDetail(
        productName: String, shopId: String, spuId: String, filterTimeJson: String,
        selectedTimeType: String, orderType: Any?, deliveryPlatform: Any?,
    ) = Routes.open(
        Routes.build(Routes.PRODUCT_DETAIL_REPORT).withString("product_name", productName).withString("shop_id", shopId)
            .withString("spu_id", spuId).withString("filter_time_json", filterTimeJson)
            .withString("selected_time_type", selectedTimeType).withString("order_type", orderType?.toString().orEmpty())
            .withString("delivery_platform", deliveryPlatform?.toString().orEmpty())
    )
}

object ExperienceModeNavigator {
    /** The main screen of the user's own shop, once the demo shop is left: the one already open comes to the front. */
    fun navigateToMyShop() = Routes.open(
        Routes.build(Routes.MAIN).withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
    )
}

object CheckoutRouter {
    fun openCheckout(orderId: String) = Routes.open(Routes.build(Routes.CHECKOUT).withString("order_id", orderId))

    fun launch(activity: Activity, orderId: String) =
        Routes.open(Routes.build(Routes.CHECKOUT).withString("order_id", orderId), activity)
}

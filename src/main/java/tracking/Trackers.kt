/*
 * Groups analytics calls by screen area. Each function sends one named event to Analytics.track,
 * pairing fixed keys with its arguments, and keeps no state of its own.
 */
package tracking

import analytics.Analytics

object ReportTracker {
    /**
     * Start and end times go out as raw millisecond longs; nothing is formatted here.
     */
    fun trackFilter(shopId: String, shopName: String, startTimeMillis: Long, endTimeMillis: Long) =
        Analytics.track("report_filter", "shop_id" to shopId, "shop_name" to shopName,
            "start_time" to startTimeMillis, "end_time" to endTimeMillis)
}

object ReportEventTracker {
    /**
     * orderType and deliveryPlatform are typed Any? and passed on unchanged, nulls included.
     */
    fun productDetail(name: String, shopId: String, id: String, filterTime: String, timeType: String,
                      orderType: Any?, deliveryPlatform: Any?) =
        Analytics.track("report_product_detail", "name" to name, "shop_id" to shopId, "id" to id,
            "filter_time" to filterTime, "time_type" to timeType, "order_type" to orderType,
            "delivery_platform" to deliveryPlatform)
}

object GuideTracker {
    /**
     * Sends whatever event name the caller gives, with no properties, while trackDefault always
     * sends the fixed guide_default name.
     */
    fun track(event: String) = Analytics.track(event)

    fun trackDefault() = Analytics.track("guide_default")
}

object SubscriptionTracker {
    fun trackExpiredExposure(shopId: String, storeCode: String, shopName: String) =
        Analytics.track("subscription_expired_exposure", "shop_id" to shopId, "store_code" to storeCode, "shop_name" to shopName)

    fun trackWillExpireExposure(shopId: String, storeCode: String, shopName: String) =
        Analytics.track("subscription_will_expire_exposure", "shop_id" to shopId, "store_code" to storeCode, "shop_name" to shopName)
}

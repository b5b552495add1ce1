package com.fensaren.data.shop.model

/** The subscription versions of the supplier's shops. */
data class ShopVersionModel(
    val items: List<ShopVersionItemModel>? = null,
)

/** status is "expired" once expire_at (ms, as text) has passed; system_at is the backend's now. */
data class ShopVersionItemModel(
    val shop_id: String = "",
    val status: String = "",
    val version_name: String = "",
    val effective_at: String = "",
    val expire_at: String = "",
    val system_at: Long = 0,
    val current_subscription: CurrentSubscriptionModel? = null,
)

/** auto_renewal_status is "on" or "off". */
data class CurrentSubscriptionModel(
    val auto_renewal_status: String? = null,
)

package com.fensaren.phone_order.main_order.model

/** One new-user guide banner of the "newuser_banner" settings: for a phone country, or "default". */
data class GuideBannerItemModel(
    val country: String? = null,
    val title: String? = null,
    val link: String? = null,
)

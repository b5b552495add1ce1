package com.fensaren.data.checkout.model

/** A payment terminal of a third-party platform bound to a shop. */
data class ThirdPartyTerminalItemModel(
    val shop_id: String = "",
    val platform: String = "",
    val terminal_id: String = "",
    val pos_id: String = "",
)

data class ThirdPartyTerminalListModel(
    val items: List<ThirdPartyTerminalItemModel>? = null,
)

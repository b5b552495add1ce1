package com.fensaren.export_db.entity

/** A printer set up on this phone; connect_method is "bluetooth", "lan" or "usb". */
data class PrinterEntity(
    val id: Int = 0,
    val shop_id: String = "",
    val sn: String = "",
    val name: String = "",
    val type: String = "",
    val connect_method: String = "",
)

/** Kitchen printing options of a printer. */
class KitchenSetting

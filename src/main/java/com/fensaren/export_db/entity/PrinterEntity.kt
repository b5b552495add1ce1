package com.fensaren.export_db.entity

/**
 * A printer set up on this phone. connect_method is "bluetooth", "lan" or "usb"; sn is the device's
 * address on it (MAC, host:port or USB device name); type is the brand's receipt kind
 * ("universal_receipt"); paper_size is the paper width in mm; enable_printing lets it print orders
 * as they come.
 */
data class PrinterEntity(
    val id: Int = 0,
    val shop_id: String = "",
    val sn: String = "",
    val name: String = "",
    val type: String = "",
    val connect_method: String = "",
    val paper_size: Int = 80,
    val enable_printing: Boolean = true,
)

/** Kitchen printing options of a printer: split_by_dish prints one ticket per dish. */
data class KitchenSetting(val split_by_dish: Boolean = false)

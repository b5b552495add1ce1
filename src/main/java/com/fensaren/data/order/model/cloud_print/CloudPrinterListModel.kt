/*
 * Holds the cloud printer list answer: a total count and the printers in it.
 */
package com.fensaren.data.order.model.cloud_print

/** The shop's cloud printers. */
data class CloudPrinterListModel(
    val total: Int = 0,
    val items: List<CloudPrinterItemModel>? = null,
)

data class CloudPrinterItemModel(
    val id: String = "",
    val sn: String = "",
    val name: String? = null,
)

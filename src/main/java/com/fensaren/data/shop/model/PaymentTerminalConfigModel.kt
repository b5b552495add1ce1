/*
 * Declares the brand names shown for payment terminals and the terminal setup stored on a phone
 * for a shop: name, IP, port, and the platform and method strings.
 */
package com.fensaren.data.shop.model

const val payment_terminal_brand_pax = "Pax"
const val payment_terminal_brand_dime = "Dime"
const val payment_terminal_brand_ady = "Ady"
const val payment_terminal_brand_dejavoo = "Dejavoo"
const val payment_terminal_brand_rm = "RM"
const val payment_terminal_brand_ghl = "GHL"
const val payment_terminal_brand_walLee = "WalLee"

/**
 * Holds only the Pax and Dejavoo brands.
 */
val hasStatePaymentTerminalBrandList = listOf(
    payment_terminal_brand_pax,
    payment_terminal_brand_dejavoo,
)

/** The payment terminal set up on this phone for a shop. */
data class PaymentTerminalConfigModel(
    val name: String = "",
    val ip: String = "",
    val port: Int = 0,
    val platform: String = "",
    val method: String = "",
)

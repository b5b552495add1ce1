/*
 * Enumerates card brands, each built with a lowercase string code such as "amex".
 */
package com.stripe.jvmcore.misc

enum class CardBrand(code: String) {
    AMEX("amex"),
    DINERS_CLUB("diners"),
    DISCOVER("discover"),
    EFTPOS_AU("eftpos_au"),
    JCB("jcb"),
    MASTERCARD("mastercard"),
    UNIONPAY("unionpay"),
    UNKNOWN("unknown"),
    VISA("visa");
}

/*
 * Maps kiosk bank-card and scan-code setting values onto the shared pay channel strings, and adds
 * checks on KioskSettingPaymentSettingModel. Each check compares bank_card_platform, and for some
 * brands also bank_card_method, against those strings. canAddPoser ORs the terminal checks
 * together.
 */
package com.fensaren.data.shop.model

import ext.isTrue

const val kiosk_setting_bank_card_payment_ezetap = pay_channel_enum_ezetap
const val kiosk_setting_bank_card_payment_ghl = pay_channel_enum_ghl

const val kiosk_setting_bank_card_payment_stripe = pay_channel_enum_stripe
/**
 * The payments_hub setting reuses pay_channel_enum_pax, so both equal "payments_hub".
 */
const val kiosk_setting_bank_card_payment_payments_hub = pay_channel_enum_pax

/**
 * Razer is the only literal value here; the other values alias pay channel constants, so GHL has
 * the same value for bank card and scan code.
 */
const val kiosk_setting_scan_code_payment_razer = "razer"
const val kiosk_setting_scan_code_payment_ghl = pay_channel_enum_ghl

fun KioskSettingPaymentSettingModel.isPaxBankCardPay(): Boolean {
    return bank_card_platform == pay_channel_enum_pax
}

fun KioskSettingPaymentSettingModel.isStripeConnectPay(): Boolean {
    return bank_card_platform == pay_channel_enum_stripe
}

/**
 * True when the configured bank card platform is one of the supported terminal integrations.
 */
fun KioskSettingPaymentSettingModel?.canAddPoser(): Boolean {
    // The Stripe and ezetap platforms are not among these checks, so this returns false for them;
    // a null receiver makes every safe call yield null before isTrue.
    return (this?.isPaxBankCardPay()).isTrue
            || (this?.isAdyPay()).isTrue
            || (this?.isDejavooSpinPay()).isTrue
            || (this?.isDimePosPay()).isTrue
            || (this?.isRMTerminalCardPay()).isTrue
            || (this?.isGHLEcrPay()).isTrue
            || (this?.isWalLeePay()).isTrue
}

fun KioskSettingPaymentSettingModel.isAdyPay(): Boolean {
    return bank_card_platform == pay_channel_enum_ady
}

fun KioskSettingPaymentSettingModel.isDejavooSpinPay(): Boolean {
    // Dejavoo matches only on platform "ipos_pays" together with method "spin".
    return bank_card_platform == pay_channel_enum_dejavoo
            && bank_card_method == pay_channel_method_enum_spin
}

fun KioskSettingPaymentSettingModel.isDimePosPay(): Boolean {
    return bank_card_platform == pay_channel_enum_dime
            && bank_card_method == pay_channel_method_enum_pos
}

fun KioskSettingPaymentSettingModel.isRMTerminalCardPay(): Boolean {
    return bank_card_platform == pay_channel_enum_rm
            && bank_card_method == pay_channel_method_enum_terminal_card
}

fun KioskSettingPaymentSettingModel.isWalLeePay(): Boolean {
    // This compares bank_card_platform with the method constant "2pos" and has no method check.
    return bank_card_platform == pay_channel_method_enum_2pos
}

fun KioskSettingPaymentSettingModel.isGHLEcrPay(): Boolean {
    // GHL needs method "ecr" as well as platform "ghl".
    return bank_card_platform == pay_channel_enum_ghl
            && bank_card_method == pay_channel_method_enum_ecr
}

/*
 * Declares the string values used by shop payment settings: pay channel ids, their sub-methods,
 * online and offline modes, pay types, rounding rules and units, and special discount types.
 * JvmName places them under the ShopPaymentSettingModelKt class for Java callers.
 */
@file:JvmName("ShopPaymentSettingModelKt")

package com.fensaren.data.shop.model

// 支付选项
// 刷卡支付
const val pay_channel_enum_pax = "payments_hub"

const val pay_channel_enum_ezetap = "ezetap"
const val pay_channel_enum_ghl = "ghl"

const val pay_channel_enum_stripe = "stripe"

const val pay_channel_enum_ady = "ady"
const val pay_channel_enum_dime = "dime"
const val pay_channel_enum_rm = "rm"

/**
 * The Dejavoo channel value is "ipos_pays".
 */
const val pay_channel_enum_dejavoo = "ipos_pays"

/**
 * Differs from pay_channel_enum_pax; the kiosk checks do not use it.
 */
const val pay_channel_bankcard_pax = "pax_si"

const val pay_channel_enum_cash = "cash"

// 支付选项-子选项
const val pay_channel_method_enum_card_present = "card_present"
const val pay_channel_method_enum_quick_pay = "quick_pay"

const val pay_channel_method_enum_h2h = "h2h"
const val pay_channel_method_enum_spin = "spin"
const val pay_channel_method_enum_pos = "pos"
const val pay_channel_method_enum_terminal_card = "terminal_card"

// WALLEE
const val pay_channel_method_enum_2pos = "2pos" // WALLEE

const val pay_channel_method_enum_ecr = "ecr"

const val pay_channel_method_enum_stripe_connect = "connect"
const val pay_channel_method_enum_stripe_tap_to_pay = "tap_to_pay"
const val pay_channel_method_enum_terminal_wallet = "terminal_wallet"

const val payment_method_online = "online"
const val payment_method_offline = "offline"

// 支付类型
const val pay_type_card_payment = "card_payment"
const val pay_type_scan_code = "scan_code"
const val pay_type_pay_at_cashier = "pay_at_cashier"

/**
 * Rounding rule names: to nearest, up and down.
 */
const val ruleRound = "round"
const val ruleCeil = "ceil"
const val ruleFloor = "floor"

const val special_discount_type_percent = "special_discount_percent"
const val special_discount_type_amount = "special_discount_amount"

/**
 * Unit names for rounding precision.
 */
const val percentile = "percentile"
const val units = "units"
const val tens = "tens"
const val tenths = "tenths"
const val thousands = "thousands"
const val hundreds = "hundreds"
const val five_hundred = "five_hundred"
const val five_percent = "five_percent"

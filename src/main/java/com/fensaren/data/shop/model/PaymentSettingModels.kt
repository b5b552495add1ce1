/*
 * Plain data holders for a shop's payment settings: currency, rounding, special discounts, package
 * fee, payment service fee and tax inclusion. Every field is nullable with a null default, so each
 * holder can be built with no arguments and an unset field is null.
 */
package com.fensaren.data.shop.model

/**
 * decimal_places and rounding are held as strings, not numbers.
 */
data class CurrencySettingModel(
    val currency_name: String? = null,
    val currency_code: String? = null,
    val decimal_places: String? = null,
    val rounding: String? = null,
)

/** rule is ruleRound, ruleCeil or ruleFloor; precision one of units, tens, ... */
data class RoundingSettingModel(
    val is_open: Boolean? = null,
    val rule: String? = null,
    val precision: String? = null,
)

/** type is special_discount_type_percent or special_discount_type_amount. */
data class SpecialDiscountSettingModel(
    val id: String? = null,
    val name: String? = null,
    val type: String? = null,
    val value: Long? = null,
)

data class PackageFeeModel(
    val is_open: Boolean? = null,
    val amount: Long? = null,
)

/**
 * rate is a string, so any arithmetic on it has to parse it first.
 */
data class PaymentServiceFeeModel(
    val is_open: Boolean? = null,
    val rate: String? = null,
)

data class TaxSettingModel(
    val is_dishes_inclusive_tax: Boolean? = null,
)

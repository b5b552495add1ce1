/*
 * Groups a shop's payment settings: the channel list plus rounding, currency, discounts, fees and
 * tax. Every field is nullable, and the last four default to null.
 */
package com.fensaren.data.shop.model

data class ShopPaymentSettingModel(
    val pay_channel_list: List<PhonePayChannelListModel>?,
    val rounding_setting: RoundingSettingModel?,
    val currency_setting: CurrencySettingModel?,
    val special_discount_setting_list: List<SpecialDiscountSettingModel>? = null,
    val package_fee: PackageFeeModel? = null,
    val service_fee: PaymentServiceFeeModel? = null,
    val tax_setting: TaxSettingModel? = null
)

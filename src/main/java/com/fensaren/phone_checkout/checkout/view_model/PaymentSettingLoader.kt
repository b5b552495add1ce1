/*
 * Loads the payment setting for the user's shop and, only on success, copies it into the view
 * model. It stores the setting, appends the kiosk-configured scan-code and bank-card channels to
 * the pay channel list, and then sets the rounding and special discount settings. The Result is
 * returned unchanged so the caller can react to a failure. On failure no view model state is
 * modified.
 */
package com.fensaren.phone_checkout.checkout.view_model

import com.fensaren.data.shop.model.PhonePayChannelListModel
import com.fensaren.data.shop.model.ShopPaymentSettingModel
import com.fensaren.data.user.model.User
import kiosk.KioskSettingCache

internal class PaymentSettingLoader(
  private val model: CheckoutViewModel,
  private val user: User,
) {
  suspend fun load(): Result<ShopPaymentSettingModel> {
    val result = model.shopRepository.getShopPaymentSetting(user.shopId)
    result.onSuccess { paymentSetting ->
      model.setShopPaymentSetting(paymentSetting)
      // If there is no kiosk setting or it has no payment_setting, no channels are added.
      KioskSettingCache.getKioskSetting()?.payment_setting?.let { payment_setting ->
        if (!payment_setting.scan_code_method.isNullOrBlank()) {
          // The channel is appended to the existing list, and a null or blank method skips it.
          model.getPayChannelList().add(
            PhonePayChannelListModel(
              is_open = true,
              name = payment_setting.scan_code_method ?: "",
              enum = payment_setting.scan_code_platform,
              method_enum = payment_setting.scan_code_method,
            ),
          )
        }
        if (!payment_setting.bank_card_method.isNullOrBlank()) {
          model.getPayChannelList().add(
            PhonePayChannelListModel(
              is_open = true,
              name = payment_setting.bank_card_method ?: "",
              enum = payment_setting.bank_card_platform,
              method_enum = payment_setting.bank_card_method,
            ),
          )
        }
      }
      model.setRoundingSetting(paymentSetting.rounding_setting)
      model.setSpecialDiscountSettings(paymentSetting.special_discount_setting_list)
    }
    return result
  }
}

package com.fensaren.data.shop.repository

import android.content.Context
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.checkout.model.ThirdPartyTerminalItemModel
import com.fensaren.data.checkout.model.ThirdPartyTerminalListModel
import com.fensaren.data.call
import com.fensaren.data.done
import com.fensaren.data.result
import com.fensaren.data.shop.model.AttendanceSettingModel
import com.fensaren.data.shop.model.DeliverySettingModel
import com.fensaren.data.shop.model.ShopAccountModel
import com.fensaren.data.shop.model.ShopRoleModel
import com.fensaren.data.shop.model.ShopVersionModel
import com.fensaren.data.shop.model.SupplierShopsItemModel
import com.fensaren.data.shop.model.ExperienceModeInfoModel
import com.fensaren.data.shop.model.KioskSettingModel
import com.fensaren.data.shop.model.PaymentTerminalConfigModel
import com.fensaren.data.shop.model.ShopOperateSettingModel
import com.fensaren.data.shop.model.ShopPaymentSettingModel
import com.fensaren.data.shop.model.ShopSettingModel
import com.fensaren.data.shop.model.ShopsItemModel
import com.fensaren.project_common.net.CommonApiException
import api.ExperienceModeApi
import api.ShopApi
import config.CurrencyConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import preferences.SpUtils
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * This fetches shop, kiosk, payment and experience-mode data from the APIs and keeps some of it as
 * JSON in SpUtils under fixed keys.
 */
@Singleton
class ShopRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val shopApi: ShopApi,
    private val experienceModeApi: ExperienceModeApi
) {

    private val paymentConfigKey = "preference_key_payment_configuration"

    /**
     * 通过门店id获取门店信息
     */
    suspend fun getShopInfoById(shopId: String, supplierId: String): Result<ShopsItemModel> {
        // The request runs on the IO dispatcher, so a caller on the main thread is only suspended
        // while the network call runs. The value of the when-expression is what withContext
        // returns.
        return withContext(Dispatchers.IO) {
            val response = shopApi.shopInfoById(
                mapOf("shop_id" to shopId)
            )
            // The smart cast sends a null or differently typed payload to the else branch, so a
            // success always carries a non-null ShopsItemModel. A code of 0 alone is not enough to
            // succeed.
            when (val data = response.data) {
                is ShopsItemModel -> {
                    // Only code 0 counts as success. Any other code, for example 1, gives a
                    // CommonApiException built with no arguments, even when data was parsed.
                    if (response.code == 0) {
                        Result.success(data)
                    } else {
                        Result.failure(CommonApiException())
                    }
                }
                else -> {
                    Result.failure(CommonApiException())
                }
            }
        }
    }

    /**
     * Fetches the shop setting straight from the server without reading or writing the cache.
     * updateShopSettingCache wraps this call to also store the result.
     */
    suspend fun getShopSetting(shopId: String): Result<ShopSettingModel> {
        return withContext(Dispatchers.IO) {
            val response = shopApi.shopSetting(shopId)
            when (val data = response.data) {
                is ShopSettingModel -> {
                    if (response.code == 0) {
                        Result.success(data)
                    } else {
                        Result.failure(CommonApiException())
                    }
                }
                else -> {
                    Result.failure(CommonApiException())
                }
            }
        }
    }

    /**
     * Returns exactly the Result it got, so callers see the fetched model or the failure
     * unchanged. On failure the JSON cached earlier is left in place rather than cleared.
     */
    suspend fun updateShopSettingCache(shopId: String): Result<ShopSettingModel> {
        // getShopSetting switches to IO by itself. After it returns, the SpUtils write below runs
        // on the caller's dispatcher.
        val getRes = getShopSetting(shopId)
        return if (getRes.isSuccess) {
            // getOrThrow cannot throw here because isSuccess was checked on the line above.
            val setting = getRes.getOrThrow()
            // getShopSettingCache and clearShopSettingCache use this same key, so all three must
            // change together.
            SpUtils.putString(
                context, "shop_cache_key_shop_setting",
                GsonUtils.toJson(setting)
            )
            getRes
        } else {
            getRes
        }
    }

    suspend fun clearShopSettingCache() {
        // Afterwards getShopSettingCache returns null until updateShopSettingCache succeeds again.
        SpUtils.removeValue(context, "shop_cache_key_shop_setting")
    }

    /**
     * Reads only local storage and never calls the server. It returns null when nothing was
     * stored, when the stored string is empty, or when parsing fails, and callers cannot tell
     * these cases apart.
     */
    suspend fun getShopSettingCache(): ShopSettingModel? {
        val modelStr = SpUtils.getString(context, "shop_cache_key_shop_setting", "")
        return try {
            if (!StringUtils.isEmpty(modelStr))
                GsonUtils.fromJson(modelStr, ShopSettingModel::class.java)
            else null
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Uses the same payload-type and code-0 checks as getShopSetting. Its caching counterpart is
     * updateShopModuleSettingCache.
     */
    suspend fun getShopOperateSetting(shopId: String): Result<ShopOperateSettingModel> {
        return withContext(Dispatchers.IO) {
            val response = shopApi.shopOperateSetting(shopId)
            when (val data = response.data) {
                is ShopOperateSettingModel -> {
                    if (response.code == 0) {
                        Result.success(data)
                    } else {
                        Result.failure(CommonApiException())
                    }
                }
                else -> {
                    Result.failure(CommonApiException())
                }
            }
        }
    }

    /**
     * Unlike updateShopSettingCache, this returns the bare model or null and drops the failure
     * cause. A failed fetch keeps the previously cached JSON under cache_module_setting.
     */
    suspend fun updateShopModuleSettingCache(shopId: String): ShopOperateSettingModel? {
        val getRes = getShopOperateSetting(shopId)
        return if (getRes.isSuccess) {
            val setting = getRes.getOrThrow()
            SpUtils.putString(
                context, "cache_module_setting",
                GsonUtils.toJson(setting)
            )
            setting
        } else {
            null
        }
    }

    suspend fun getShopModuleSettingCache(): ShopOperateSettingModel? {
        // An empty string, which is the default when the key is absent, returns null without
        // calling Gson.
        val dataStr = SpUtils.getString(context, "cache_module_setting", "")
        return try {
            if (!StringUtils.isEmpty(dataStr)) {
                GsonUtils.fromJson(dataStr, ShopOperateSettingModel::class.java)
            } else null
        } catch (e: Exception) {
            null
        }
    }

    suspend fun getKioskSetting(shopId: String): Result<KioskSettingModel> {
        return withContext(Dispatchers.IO) {
            val response = shopApi.kioskSetting(shopId)
            when (val data = response.data) {
                is KioskSettingModel -> {
                    if (response.code == 0) {
                        Result.success(data)
                    } else {
                        Result.failure(CommonApiException())
                    }
                }
                else -> {
                    Result.failure(CommonApiException())
                }
            }
        }
    }

    /**
     * Follows the same pattern as updateShopSettingCache: on success it stores Gson JSON under
     * shop_cache_key_kiosk_setting and returns the Result unchanged, and on failure it leaves the
     * stored value untouched.
     */
    suspend fun updateKioskSettingCache(shopId: String): Result<KioskSettingModel> {
        val getRes = getKioskSetting(shopId)
        return if (getRes.isSuccess) {
            val setting = getRes.getOrThrow()
            SpUtils.putString(
                context, "shop_cache_key_kiosk_setting",
                GsonUtils.toJson(setting)
            )
            getRes
        } else {
            getRes
        }
    }

    suspend fun getShopPaymentSetting(shopId: String): Result<ShopPaymentSettingModel> {
        return withContext(Dispatchers.IO) {
            val response = shopApi.shopPaymentSetting(shopId)
            when (val data = response.data) {
                is ShopPaymentSettingModel -> {
                    // Only when the code is 0 is the global CurrencyConfig.setting overwritten
                    // with this shop's currency setting. This happens before the Result is
                    // returned, so code reading CurrencyConfig afterwards sees this shop's
                    // currency. A failed call leaves the previous value.
                    if (response.code == 0) {
                        CurrencyConfig.setting = data.currency_setting
                        Result.success(data)
                    } else {
                        Result.failure(CommonApiException())
                    }
                }
                else -> {
                    Result.failure(CommonApiException())
                }
            }
        }
    }


    suspend fun getLastStripeReaderSn(): String {
        // The default passed to SpUtils is returned when no serial number has been saved, so the
        // result is never null.
        return SpUtils.getString(context, "shop_cache_key_last_stripe_reader_sn", "")
    }

    suspend fun saveLastStripeReaderSn(serialNumber: String) {
        // Only one serial number is kept, and each save replaces the previous one.
        SpUtils.putString(context, "shop_cache_key_last_stripe_reader_sn", serialNumber)
    }

    suspend fun saveCurrentStoreCode(shopsItemModel: ShopsItemModel) {
        // A null store_code is written as an empty string, so the key is always overwritten and no
        // earlier store code survives.
        SpUtils.putString(context, "cur_store_code", shopsItemModel.store_code ?: "")
    }

    suspend fun getPaymentTerminalConfig(shopId: String): PaymentTerminalConfigModel? {
        // The key is the shop id joined directly to payment_terminal_config with no separator. For
        // example, shop 12 gives the key 12payment_terminal_config, which keeps each shop's config
        // separate.
        val jsonStr: String =
            SpUtils.getString(context, shopId + "payment_terminal_config", "")
        return if (!StringUtils.isEmpty(jsonStr)) {
            try {
                GsonUtils.fromJson(jsonStr, PaymentTerminalConfigModel::class.java)
            } catch (e: Exception) {
                null
            }
        } else {
            null
        }
    }

    suspend fun savePaymentTerminalConfig(
        shopId: String,
        config: PaymentTerminalConfigModel
    ) {
        val jsonStr = GsonUtils.toJson(config)
        // This must build the same key as getPaymentTerminalConfig and clearPaymentTerminalConfig,
        // or the saved config would not be found or cleared.
        SpUtils.putString(context, shopId + "payment_terminal_config", jsonStr)
    }

    suspend fun clearPaymentTerminalConfig(shopId: String) {
        SpUtils.clearValue(context, shopId + "payment_terminal_config")
    }

    /**
     * The return type is inferred as Result<Boolean>. Only the response code is checked and the
     * payload is ignored, so a success always carries true.
     */
    suspend fun upsertThirdPartyTerminal(model: ThirdPartyTerminalItemModel) =
        withContext(Dispatchers.IO) {
            val response = shopApi.upsertThirdPartyTerminal(model)
            if (response.code == 0) {
                Result.success(true)
            } else {
                Result.failure(CommonApiException())
            }
        }

    /**
     * terminalId and posId default to null and are still put into the map as null entries rather
     * than left out.
     */
    suspend fun getThirdPartyTerminalList(
        shopId: String,
        platform: String,
        terminalId: String? = null,
        posId: String? = null
    ): ThirdPartyTerminalListModel? {
        // Only the request runs on IO. The code check below runs on the caller's dispatcher.
        val response = withContext(Dispatchers.IO) {
            shopApi.thirdPartyTerminalList(
                mapOf(
                    "shop_id" to shopId,
                    "platform" to platform,
                    "terminal_id" to terminalId,
                    "pos_id" to posId
                )
            )
        }
        // Returns response.data only for code 0 and null otherwise. A null result therefore stands
        // for any non-zero code as well as for a successful response without data.
        return when (response.code) {
            0 -> response.data
            else -> null
        }
    }

    /**
     * Unlike getThirdPartyTerminalList, all four identifiers are required and non-null here.
     * Success is decided by the response code alone.
     */
    suspend fun deleteThirdPartyTerminal(
        shopId: String,
        platform: String,
        terminalId: String,
        posId: String
    ): Result<Boolean> {
        val response = withContext(Dispatchers.IO) {
            shopApi.deleteThirdPartyTerminal(
                mapOf(
                    "shop_id" to shopId,
                    "platform" to platform,
                    "pos_id" to posId,
                    "terminal_id" to terminalId
                )
            )
        }
        return if (response.code == 0) {
            Result.success(true)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * Follows the same pattern as getShopSetting but uses experienceModeApi: a success needs both
     * an ExperienceModeInfoModel payload and code 0.
     */
    suspend fun getExperienceModeInfo(): Result<ExperienceModeInfoModel> {
        return withContext(Dispatchers.IO) {
            val response = experienceModeApi.experienceModeInfo()
            when (val data = response.data) {
                is ExperienceModeInfoModel -> {
                    if (response.code == 0) {
                        Result.success(data)
                    } else {
                        Result.failure(CommonApiException())
                    }
                }
                else -> {
                    Result.failure(CommonApiException())
                }
            }
        }
    }

    /** The shops of a supplier (all the shops a supplier user may switch between). */
    suspend fun getSupplierShops(supplierId: String): Result<List<SupplierShopsItemModel>> =
        call { shopApi.supplierShops(supplierId) }.result()

    /** The subscription versions of the supplier's shops. */
    suspend fun getShopVersion(shopId: String, supplierId: String): Result<ShopVersionModel> =
        call { shopApi.shopVersion(shopId, supplierId) }.result()

    /**
     * This method and the ones below use the shared call and result helpers rather than the
     * explicit withContext and code check written out in the methods above.
     */
    suspend fun getAttendanceSetting(shopId: String): Result<AttendanceSettingModel> =
        call { shopApi.attendanceSetting(shopId) }.result()

    suspend fun getRoleList(shopId: String): Result<List<ShopRoleModel>> =
        call { shopApi.roleList(shopId) }.result()

    suspend fun getAccountList(shopId: String): Result<List<ShopAccountModel>> =
        call { shopApi.accountList(shopId) }.result()

    suspend fun getDeliverySetting(shopId: String): Result<DeliverySettingModel> =
        call { shopApi.deliverySetting(shopId) }.result()

    /** An experience-mode action, e.g. "renewal". */
    suspend fun requestAction(action: String): Result<Unit> =
        call { experienceModeApi.requestAction(action) }.done()

    /** True until the new-user guide banner is closed on this phone. */
    suspend fun isNewUserBanner(): Boolean = !SpUtils.getBoolean(context, "new_user_banner_closed", false)

    suspend fun closeGuideBanner() {
        // Once this is set, isNewUserBanner returns false from then on, because nothing in this
        // class sets the flag back to false.
        SpUtils.putBoolean(context, "new_user_banner_closed", true)
    }

}

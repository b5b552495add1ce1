/*
 * Assembles one map of basic data for a web page: the user and shop, the device, signed query
 * parameters and payment settings. getUserInfo first reads the login data and the cached module
 * settings. When a user is present, it fetches the supplier's shop list, the shop version and the
 * shop details at the same time on the IO dispatcher. It then turns every part into a JSONObject
 * or JSONArray under a fixed key. The device, query and payment_setting entries are added whether
 * or not anyone is logged in.
 */
package com.fensaren.phone_common.web_page.view_model

import androidx.lifecycle.ViewModel
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.data.shop.model.CurrencySettingModel
import com.fensaren.data.shop.model.ShopPaymentSettingModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import config.CurrencyConfig
import session.TokenHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import locale.LocalePreferences
import org.json.JSONArray
import org.json.JSONObject
import signature.SignerHolder

//基础数据相关方法
abstract class DataProtocolViewModel(
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository
) : ViewModel() {

    /**
     * 获取用户相关信息
     * 并发请求
     */
    suspend fun getUserInfo(): Map<String, Any> {
        // loginData may be null, and so may its user; in either case the "user" and "shop" keys
        // are left out.
        val loginData = userRepository.getUserInfo()
        val operateSetting = shopRepository.getShopModuleSettingCache()
        return mutableMapOf<String, Any>().apply {
            operateSetting?.let {
                this["operate_setting"] = JSONObject(GsonUtils.toJson(it))
            }
            if (loginData != null) {
                val mUser = loginData.user
                if (mUser != null) {
                    // All three async calls start before the first await, so the requests overlap,
                    // and withContext returns only after all three finish.
                    withContext(Dispatchers.IO) {
                        val shopListDeferred =
                            async { shopRepository.getSupplierShops(mUser.supplierId) }
                        val versionDeferred =
                            async { shopRepository.getShopVersion(mUser.shopId, mUser.supplierId) }
                        val shopDeferred = async { shopRepository.getShopInfoById(mUser.shopId, mUser.supplierId) }
                        val shopListRes = shopListDeferred.await()
                        val versionRes = versionDeferred.await()
                        val shopRes = shopDeferred.await()
                        //处理门店列表
                        shopListRes.onSuccess { shopList ->
                            shopRes.onSuccess { shop ->
                                val shopJson = JSONObject(GsonUtils.toJson(shop))
                                // The shop's shop_id is copied into an "id" field next to the
                                // serialized fields, along with the user's shop_source.
                                shopJson.put("id", shop.shop_id)
                                shopJson.put("shop_source", mUser.shop_source)
                                put("shop", shopJson)
                            }
                            val userJson = JSONObject(GsonUtils.toJson(mUser))
                            // The token and role are added on top of the user's serialized fields.
                            userJson.put("token", loginData.token)
                            userJson.put("role", mUser.role)
                            // Each shop is cut down to two fields, so two shops become
                            // [{"shop_id":…,"shop_name":…},{…}].
                            val shopListStr = GsonUtils.toJson(
                                shopList.map {
                                    mapOf("shop_id" to it.shop_id, "shop_name" to it.name)
                                }
                            )
                            userJson.put("shop_list", JSONArray(shopListStr))
                            //处理版本信息
                            versionRes.onSuccess { shopVersionData ->
                                val shopVersion = shopVersionData?.items?.firstOrNull {
                                    it.shop_id == mUser.shopId
                                }
                                shopVersion?.let {
                                    userJson.put(
                                        "shop_versions",
                                        JSONArray(
                                            GsonUtils.toJson(
                                                listOf(
                                                    mapOf(
                                                        "effective_at" to it.effective_at,
                                                        "expire_at" to it.expire_at,
                                                        "name" to it.version_name,
                                                        "shop_id" to it.shop_id
                                                    )
                                                )
                                            )
                                        )
                                    )
                                }
                            }
                            // This runs after the version block, so the stored user object already
                            // holds shop_versions when a match was found.
                            put("user", userJson)
                        }
                    }
                }
            }
            //设备相关
            put(
                "device",
                JSONObject().apply {
                    // The device entry is added even when there is no login data.
                    put("device_id", DeviceUtils.getUniqueDeviceId())
                    put("operating_system", "Android")
                    put("device_locale", LocalePreferences.locale())
                },
            )
            // Without a user, the uid comes from orEmpty() and is signed together with the token
            // from TokenHolder.
            val uid = loginData?.user?.userId.orEmpty()
            val signatureData =
                SignerHolder.sign(uid, TokenHolder.token())
            // The signer's key-value pairs are copied into a mutable map so they can be wrapped as
            // the "query" object.
            put("query", JSONObject(mutableMapOf<String, Any?>().apply { putAll(signatureData) }))
            //支付相关
            val paymentSetting = ShopPaymentSettingModel(
                null,
                null,
                CurrencySettingModel(
                    CurrencyConfig.currencyName(),
                    CurrencyConfig.currencyCode(),
                    CurrencyConfig.decimalPlaces().toString(),
                    CurrencyConfig.rounding().toString()
                ),
            )
            put(
                "payment_setting",
                JSONObject(GsonUtils.toJson(paymentSetting)),
            )
        }
    }
}

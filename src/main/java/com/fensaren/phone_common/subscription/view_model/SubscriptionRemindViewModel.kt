/*
 * Works out whether the logged-in user's shop subscription has expired or is about to, and exposes
 * the outcome as Compose state for the UI. initSubscriptionState drives everything: it clears
 * earlier results, reads the user's shop and supplier ids, looks up the store code and shop
 * version, then sorts the remote "expiration_reminder" entries by their state value. The shop's
 * status and expiry then choose the outcome. An expired status fills dialogState, a near expiry
 * fills dialogState and remindVisible or viewState, and renewLink is kept for whichever case
 * matched.
 */
package com.fensaren.phone_common.subscription.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.login.repository.LoginRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.R
import com.fensaren.phone_common.subscription.model.ExpiredConfigModel
import com.fensaren.phone_common.subscription.model.SubscriptionRemindDialogStateModel
import com.fensaren.phone_common.subscription.model.SubscriptionRemindViewStateModel

import config.RemoteConfig
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import request.RequestLock

import tracking.SubscriptionTracker

/**
 * Hilt builds this with the injected repositories. Each public state property hands out the
 * ViewModel's own MutableState object, so a write through it changes the state held here.
 */
@HiltViewModel
class SubscriptionRemindViewModel @Inject constructor(
    private val loginRepository: LoginRepository,
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository
) : ViewModel() {
    // 当前的各种config
    private var remindConfig: ExpiredConfigModel? = null
    /**
     * Holds the config entry whose state is 1; it drives the will-expire text in viewState.
     */
    private var willExpireConfig: ExpiredConfigModel? = null
    /**
     * Holds the config entry whose state is 3; only its renew_link is read, and only when the
     * status is "expired".
     */
    private var expiredConfig: ExpiredConfigModel? = null

    // 当前的续费链接
    private var renewLink: String? = null

    // 弹框的提醒信息
    private val _dialogState = mutableStateOf<SubscriptionRemindDialogStateModel?>(null)
    /**
     * Filled only in the "expired" and "remind" cases; otherwise it stays null after
     * initSubscriptionState.
     */
    val dialogState: MutableState<SubscriptionRemindDialogStateModel?>
        get() = _dialogState

    // 渲染用的viewState
    private val _viewState = mutableStateOf<SubscriptionRemindViewStateModel?>(null)
    /**
     * Filled only in the will-expire case, with a formatted text.
     */
    val viewState: MutableState<SubscriptionRemindViewStateModel?>
        get() = _viewState

    /**
     * JvmName avoids a JVM signature clash, because the viewState property already generates a
     * getter named getViewState.
     */
    @JvmName("remindViewState")
    fun getViewState(): MutableState<SubscriptionRemindViewStateModel?> = viewState

    // 是否显示提醒
    private val _remindVisible = mutableStateOf(false)
    /**
     * Set to true only in the remind case, when auto renewal is off.
     */
    val remindVisible: MutableState<Boolean>
        get() = _remindVisible

    // 当前门店id和名称
    var shopId: String = ""
        /**
         * Taken from user info, or empty if absent.
         */
        private set
    var shopName: String = ""
        private set
    /**
     * Not reset at the start of initSubscriptionState, so a failed store lookup keeps the previous
     * value.
     */
    var storeCode: String = ""
        private set

    private var requestLock = RequestLock()

    /**
     * Reads the "expiration_reminder" list from the remote config map. If the value is missing or
     * is not an ArrayList, the result is empty.
     */
    fun loadExpiredConfigs(): List<ExpiredConfigModel> {
        val configs = mutableListOf<ExpiredConfigModel>()
        try {
            val config = RemoteConfig.getConfigMap()
            val items = config.get("expiration_reminder") as? ArrayList<*>
            items?.forEach {
                // Each element is a generic map, so it is written to JSON and read back to become
                // an ExpiredConfigModel.
                val itemStr = GsonUtils.toJson(it)
                val expiredConfig =
                    GsonUtils.fromJson(itemStr, ExpiredConfigModel::class.java)
                configs.add(expiredConfig)
            }
        } catch (e: Exception) {
            // The exception is swallowed, so entries parsed before the failure are still returned.
            e.printStackTrace()
        }
        return configs
    }

    /**
     * Truncates the millisecond gap to whole days and adds one. For example, 1.5 days left gives
     * 129600000 / 86400000 = 1, so the result is 2. Equal times give 1.
     */
    fun calculateRemainingDays(expireDate: Long, systemDate: Long): Int {
        return ((expireDate - systemDate) / 1000L / 60 / 60 / 24).toInt() + 1
    }

    /**
     * The comparison is strict and also holds once expiry is past. For example, days = 7 gives
     * 604800000 ms, so an expiry 6 days away returns true. With days = 0, it is true only when
     * expiry is already past.
     */
    fun isWithinDays(expireDate: Long, systemDate: Long, days: Int): Boolean {
        return expireDate - systemDate < days * 24 * 60 * 60 * 1000L
    }

    suspend fun initSubscriptionState() {
        // 先执行清空操作
        _dialogState.value = null
        _viewState.value = null
        remindConfig = null
        willExpireConfig = null
        expiredConfig = null
        _remindVisible.value = false
        // 获取当前用户信息
        val userInfo = userRepository.getUserInfo()
        shopId = userInfo?.user?.shopId.orEmpty()
        shopName = userInfo?.user?.shopName.orEmpty()
        // 读取storeCode
        val supplierId = userInfo?.user?.supplierId.orEmpty()
        // The shop and supplier ids are empty strings if user info is missing.
        val storeResult = shopRepository.getShopInfoById(shopId = shopId, supplierId = supplierId)
        if (storeResult.isSuccess) {
            val shopItem = storeResult.getOrNull()
            storeCode = shopItem?.store_code.orEmpty()
        }
        // 开始执行提醒判断
        val shopVersionRecord = shopRepository.getShopVersion(shopId = shopId, supplierId = supplierId)
        // If the version call fails, or no item matches shopId, nothing more is set and the
        // cleared state stands.
        if (shopVersionRecord.isSuccess) {
            val shopVersionData = shopVersionRecord.getOrNull()
            val currentVersionItem = shopVersionData?.items?.firstOrNull { it.shop_id == shopId }
            if (currentVersionItem != null) {
                // 先解析配置信息
                val configs = loadExpiredConfigs()
                // A later entry with the same state replaces an earlier one, and states other than
                // 1 to 3 are ignored.
                configs.forEach {
                    when (it.state) {
                        1 -> {
                            willExpireConfig = it
                        }

                        2 -> {
                            remindConfig = it
                        }

                        3 -> {
                            expiredConfig = it
                        }
                    }
                }
                val status = currentVersionItem.status
                // The expired dialog takes its text and image from the state 2 entry, while its
                // link comes from the state 3 entry. The exposure is tracked whether or not those
                // entries exist.
                if (status == "expired") {
                    // 已过期，显示弹框提醒，直接取remindConfig中的data即可
                    _dialogState.value = SubscriptionRemindDialogStateModel(
                        type = status,
                        data = remindConfig?.text.orEmpty(),
                        imgUrl = remindConfig?.img
                    )
                    renewLink = expiredConfig?.renew_link

                    // 发送点位
                    SubscriptionTracker.trackExpiredExposure(shopId, storeCode, shopName)
                } else {
                    // 未过期，需要判断提醒类型
                    val currentSubscription =
                        currentVersionItem.current_subscription
                    // 是否已经设置了自动续费
                    val autoRenew = currentSubscription?.auto_renewal_status == "on"

                    // The will-expire exposure below is tracked whenever this config exists, even
                    // if the time condition fails or auto renewal is on.
                    if (remindConfig != null) {
                        // 判断到期提醒显示条件
                        val condition1 = currentVersionItem.expire_at.isNotBlank()
                        // expire_at is a numeric string; toLong throws NumberFormatException on
                        // any other non-blank text. A missing left_expiration_days becomes 0, so
                        // only an expiry already past qualifies.
                        val condition2 = condition1 && isWithinDays(
                            currentVersionItem.expire_at.toLong(),
                            currentVersionItem.system_at,
                            remindConfig?.left_expiration_days ?: 0
                        )
                        if (condition1 && condition2) {
                            // With auto renewal "on", neither the flag nor the dialog is set.
                            if (!autoRenew) {
                                // 未开启自动续费时弹提示框
                                _remindVisible.value = true
                                // 更新续费链接
                                renewLink = remindConfig?.renew_link
                                // 更新弹框
                                _dialogState.value = SubscriptionRemindDialogStateModel(
                                    type = "remind",
                                    data = remindConfig?.text.orEmpty(),
                                    leftDays = calculateRemainingDays(
                                        currentVersionItem.expire_at.toLong(),
                                        currentVersionItem.system_at
                                    ),
                                    versionName = currentVersionItem.version_name,
                                    imgUrl = remindConfig?.img
                                )
                            }
                        }
                        // 发送点位
                        SubscriptionTracker.trackWillExpireExposure(shopId, storeCode, shopName)
                    }
                    // This check runs after the remind check rather than instead of it, so both
                    // can apply. Here renewLink is overwritten with this entry's link, which may
                    // be null.
                    if (willExpireConfig != null) {
                        // 判断到期提醒显示条件
                        val condition1 = currentVersionItem.expire_at.isNotBlank()
                        val condition2 = condition1 && isWithinDays(
                            currentVersionItem.expire_at.toLong(),
                            currentVersionItem.system_at,
                            willExpireConfig?.left_expiration_days ?: 0
                        )
                        // Which string resource is used depends on whether the link just read is
                        // non-null.
                        if (condition1 && condition2) {
                            if (!autoRenew) {
                                // 开启了自动续费的无需展示
                                // 更新续费链接
                                renewLink = willExpireConfig?.renew_link
                                // 如果有续费链接则展示续费链接文案，展示到快到期的时间节点
                                val text =
                                    if (renewLink != null) StringUtils.getString(
                                        R.string.subscription_remind_will_expire,
                                        currentVersionItem.version_name,
                                        calculateRemainingDays(
                                            currentVersionItem.expire_at.toLong(),
                                            currentVersionItem.system_at
                                        )
                                    ) else StringUtils.getString(
                                        R.string.subscription_remind_will_expire_and_contact,
                                        currentVersionItem.version_name,
                                        calculateRemainingDays(
                                            currentVersionItem.expire_at.toLong(),
                                            currentVersionItem.system_at
                                        )
                                    )
                                // 更新viewState
                                _viewState.value = SubscriptionRemindViewStateModel(
                                    date = text
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

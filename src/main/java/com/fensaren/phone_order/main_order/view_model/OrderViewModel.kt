/*
 * Holds the Compose state behind the order home screen. initPage loads the account and the table
 * module flag, fetches the shop setting and the attendance setting side by side, then builds the
 * order tabs, picks a guide banner and finally queries the call-service switch. Each remote result
 * changes state only when it succeeds, so a failed request keeps the earlier value.
 * collectMainEvent listens on the event bus so the call-service switch can be queried again later.
 * Volume progress is tracked apart from this and needs setScale before updateProgress.
 */
package com.fensaren.phone_order.main_order.view_model

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.data.manage.repository.CallServiceRepository
import com.fensaren.data.shop.model.ShopSettingModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.model.User
import com.fensaren.data.user.model.isRoleSupplier
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_order.main_order.model.GuideBannerItemModel
import config.CacheConfigManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import event.EventBus
import feature.FeatureFlags
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import session.TokenHolder
import sound.SoundSettings

/**
 * 订餐首页的 VM
 */
@HiltViewModel
class OrderViewModel @Inject constructor(
    private val shopRepository: ShopRepository,
    private val userRepository: UserRepository,
    private val callServiceRepository: CallServiceRepository
) : ViewModel() {
    /**
     * initPage sets this to Loading at its start and to Completed once tabs and banner are set,
     * even when the shop or attendance request failed.
     */
    var loadState = mutableStateOf<LoadState>(LoadState.NoLoading)

    // 当前tab
    val currentTab = mutableStateOf("")

    // 这两个一个用来作为index获取，一个作为UI显示
    // 用来触发UI
    val tabs = mutableStateListOf("")
    /**
     * Gives -1 when currentTab is not in tabs, e.g. the empty string after refreshTabs finds no
     * permitted tab; before that, tabs holds one empty entry, so the index is 0.
     */
    val currentTabIndex: Int
        get() = tabs.indexOf(currentTab.value)

    // 当前账号
    var user by mutableStateOf<User?>(null)

    // 支付方式, 判断是否显示tab
    // 是否显示tab，取店铺设置serviceMethod + user.permissions
    val serviceMethod = mutableStateOf("")

    // 呼叫服务开关
    val callServiceEntryEnabled = mutableStateOf(false)

    // 看账号权限是否允许展示最近订单入口
    val recentOrderEnabled = mutableStateOf(false)

    // 看账号权限是否允许展示历史订单入口
    val historyOrderEnabled = mutableStateOf(false)

    /**
     * updateProgress divides by this, so setScale must be called first.
     */
    var scale = 0f
    val progress = mutableStateOf(0f)

    /** The device's maximum music volume, against which progress is measured. */
    fun setScale(max: Int) {
        scale = max.toFloat()
    }

    /**
     * Progress is the fraction current / scale, e.g. volume 5 with a maximum of 15 gives about
     * 0.33; the raw level is also passed to SoundSettings.onVolume.
     */
    fun updateProgress(current: Int) {
        progress.value = current / scale
        SoundSettings.onVolume(current)
    }

    var shopSetting: ShopSettingModel? = null

    // 是否有桌台
    private var tableEnabled = false

    // tab桌台是否显示
    private val showTabTable = mutableStateOf(false)

    // 桌台权限,用来显示tab桌台
    fun isShowTabTable() : Boolean {
        // The coroutine writes showTabTable later, so the returned value is the one stored before
        // this call's check finishes; the first call returns false.
        viewModelScope.launch {
            val userInfoModel = userRepository.getUserInfo()
            val user = userInfoModel?.user
            val shopSettingModel = shopRepository.getShopSettingCache()
            val setting = shopSettingModel?.setting

            // All three must hold: the shop serves eat_first_pay_later, the user has view_table,
            // and initPage found the table module on; a missing setting, user or permission list
            // counts as false.
            if (setting?.service_method == "eat_first_pay_later" && user?.permissions?.contains("view_table") ?: false && tableEnabled) {
                showTabTable.value = true
            } else {
                showTabTable.value = false
            }
        }
        return showTabTable.value
    }
    // 考勤设置开关
    val attendanceSettingEnabled = mutableStateOf(false)

    // 引导横幅
    val guideBanner = mutableStateOf<GuideBannerItemModel?>(null)

    fun setCurrentTab(tabName: String) {
        this.currentTab.value = tabName
    }

    // 监听主线事件Bus
    fun collectMainEvent() {
        viewModelScope.launch {
            // Null events are skipped, and only refresh_call_waiter_entry is handled, by querying
            // the call-service switch again; each call of collectMainEvent adds one more
            // collector.
            EventBus.BUS.collect { event ->
                event?.let {
                    when (it.event) {
                        "refresh_call_waiter_entry" -> viewModelScope.launch {
                            getCallServiceEntryConfig()
                        }
                    }
                }
            }
        }
    }

    // 请求呼叫服务开关配置接口
    private fun getCallServiceEntryConfig() {
        viewModelScope.launch {
            // With no user loaded, the request still goes out with an empty shop id.
            val shopId = user?.shopId.orEmpty()
            val isCallServiceEnabled = callServiceRepository.isCallServiceEnabled(shopId)
            // On failure the switch keeps its previous value, false at first.
            if (isCallServiceEnabled.isSuccess) {
                callServiceEntryEnabled.value = isCallServiceEnabled.getOrThrow()
            }
        }
    }

    // 关闭引导页
    fun guideBannerCloseOnClick() {
        // The banner is hidden before the repository call, so the screen does not wait on it.
        guideBanner.value = null
        viewModelScope.launch {
            shopRepository.closeGuideBanner()
        }
    }

    private fun refreshTabs() {
        tabs.clear()
        // Tabs come in the order new_order, unpaid, history; e.g. eat_first_pay_later with both
        // permissions gives three tabs, while any other method with only view_history_order gives
        // just history.
        recentOrderEnabled.value = user?.permissions?.contains("view_recent_order") ?: false
        if (recentOrderEnabled.value) {
            if (serviceMethod.value == "eat_first_pay_later") {
                tabs.add("new_order")
            }
            tabs.add("unpaid")
        }

        historyOrderEnabled.value = user?.permissions?.contains("view_history_order") ?: false
        if (historyOrderEnabled.value) {
            tabs.add("history")
        }

        // The first tab becomes current, or the empty string when no tab is permitted.
        currentTab.value = tabs.firstOrNull() ?: ""
    }

    private suspend fun initGuideBanner() {
        if (shopRepository.isNewUserBanner()) {
            val guideBannerList = try {
                // The config is turned back into JSON and read as a raw list, then each element is
                // converted to GuideBannerItemModel; any parse error returns early and leaves
                // guideBanner unchanged.
                val config = GsonUtils.toJson(CacheConfigManager.bannerConfig.get("newuser_banner"))
                val bannerList: ArrayList<*> = GsonUtils.fromJson(config, ArrayList::class.java)
                bannerList.map { item ->
                    GsonUtils.fromJson(GsonUtils.toJson(item), GuideBannerItemModel::class.java)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return
            }

            val countryCodeOnPhone = TokenHolder.getCountryCode()

            // 先按手机国家匹配，找不到再用默认配置
            val matchedBanner = guideBannerList.firstOrNull { countryCodeOnPhone.equals(it.country, true) }
                ?: guideBannerList.firstOrNull { "default".equals(it.country, true) }
            // With no country match and no default entry, the banner keeps its current value.
            if (matchedBanner != null) {
                guideBanner.value = matchedBanner
            }
        }
    }

    /**
     * 初始化页面，获取基础数据。
     */
    fun initPage() {
        // collectMainEvent starts right after this coroutine is launched, not after loading
        // finishes.
        viewModelScope.launch {
            loadState.value = LoadState.Loading

            // 加载账号
            val userInfo = userRepository.getUserInfo()
            user = userInfo?.user

            // 判断是否有桌台
            val shopOpearateSettingModel =  shopRepository.getShopModuleSettingCache()
            // A null module setting leaves tableEnabled at its previous value.
            if (shopOpearateSettingModel != null) {
                tableEnabled = shopOpearateSettingModel.feature_setting?.table ?: false
            }


            // Both requests start together and are awaited one after the other.
            val shopSettingAsync = async {
                val shopId = user?.shopId ?: ""
                shopRepository.updateShopSettingCache(shopId)
            }
            val shopAttendanceSettingAsync = async {
                val shopId = user?.shopId ?: ""
                shopRepository.getAttendanceSetting(shopId)
            }

            val resultShop = shopSettingAsync.await()
            val resultAttendance = shopAttendanceSettingAsync.await()

            if (resultAttendance.isSuccess) {
                val attendance = resultAttendance.getOrThrow()
                val isRoleSupplier = isRoleSupplier(user)
                // Shown only for accounts that are not suppliers, with attendance enabled in the
                // shop setting and the attendance feature flag on.
                attendanceSettingEnabled.value = !isRoleSupplier && (attendance.enable ?: false) && FeatureFlags.isEnabled("attendance")
            }

            if (resultShop.isSuccess) {
                val setting = resultShop.getOrThrow()
                shopSetting = setting
                // This must be set before refreshTabs, which reads it to decide on the new_order
                // tab.
                serviceMethod.value = setting.setting?.service_method.orEmpty()
            }

            // Runs after user and serviceMethod are updated above, because the tab list reads
            // both.
            refreshTabs()

            initGuideBanner()

            loadState.value = LoadState.Completed

            // 请求呼叫服务开关配置
            getCallServiceEntryConfig()
        }

        // 监听主线事件
        collectMainEvent()
    }
}

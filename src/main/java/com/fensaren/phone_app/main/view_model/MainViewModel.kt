package com.fensaren.phone_app.main.view_model

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.data.delivery.common.service.PollService
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.model.User
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_app.R
import com.fensaren.phone_app.main.model.NavigationTabModel
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import javax.inject.Inject

/** The main screen: its tabs, the selected page, and the shop data every page reads. */
@HiltViewModel
class MainViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository,
    private val printerRepository: PrinterRepository,
) : ViewModel() {
    private val navigationTabs = LinkedHashMap<String, NavigationTabModel>()
    private val selectedPage = MutableStateFlow(PAGE_ORDER)
    private var user: User? = null
    private var pollConnection: PollService.PollConnection? = null
    private var pollContext: Context? = null
    private var autoPrintEnabled = false

    /** True when the shop data could not be loaded; the reload mask shows then. */
    val loadFailed = mutableStateOf(false)

    suspend fun onPageInit(activity: Activity) {
        user = userRepository.getUserInfo()?.user
    }

    suspend fun loadNavigationTabs() {
        if (user == null) user = userRepository.getUserInfo()?.user
        navigationTabs.clear()
        navigationTabs[PAGE_ORDER] = NavigationTabModel(PAGE_ORDER, R.string.main_tab_order, R.drawable.ic_tab_order)
        navigationTabs[PAGE_REPORT] = NavigationTabModel(PAGE_REPORT, R.string.main_tab_report, R.drawable.ic_tab_report)
        navigationTabs[PAGE_MANAGE] = NavigationTabModel(PAGE_MANAGE, R.string.main_tab_manage, R.drawable.ic_tab_manage)
    }

    fun getNavigationTabs(): Map<String, NavigationTabModel> = navigationTabs

    fun selectedPageFlow(): StateFlow<String> = selectedPage

    fun selectPage(pageName: String) {
        selectedPage.value = pageName
    }

    /** Forgets the loaded user, as before a shop switch; the tabs stay until loadNavigationTabs fills them again. */
    fun reset() {
        user = null
        loadFailed.value = false
    }

    fun refresh() = loadData()

    /** Loads the signed-in shop's settings, which the pages read from the cache (its currency from CurrencyConfig). */
    fun loadData() {
        viewModelScope.launch {
            val shopId = (user ?: userRepository.getUserInfo()?.user)?.shopId
            loadFailed.value = shopId == null || shopRepository.updateShopSettingCache(shopId).isFailure ||
                shopRepository.updateShopModuleSettingCache(shopId) == null
            shopId?.let { shopRepository.getShopPaymentSetting(it) }
        }
    }

    /** Starts the GoFood order polling for the signed-in shop when the shop is connected to GoFood. */
    fun bind(activity: Activity) {
        val context = activity.applicationContext
        viewModelScope.launch {
            val shopId = (user ?: userRepository.getUserInfo()?.user)?.shopId ?: return@launch
            val platforms = shopRepository.getDeliverySetting(shopId).getOrNull()?.delivery_platforms.orEmpty()
            if (pollConnection != null || platforms.none { it.platform == Platform.gofood.name }) return@launch
            val connection = PollService.PollConnection()
            val intent = Intent(context, PollService::class.java)
                .putExtra("shopId", shopId)
                .putExtra("platform", Platform.gofood.name)
                .putExtra("isCancel", true)
            if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                pollConnection = connection
                pollContext = context
            }
        }
    }

    override fun onCleared() {
        pollConnection?.let { pollContext?.unbindService(it) }
        pollConnection = null
    }

    /** Starts what the main screen keeps up to date: the local printer settings auto print reads. */
    fun start() {
        syncLocalPrinters()
    }

    /** Reloads the shop's local printer settings from the backend; auto print follows them. */
    fun syncLocalPrinters(): Job = viewModelScope.launch {
        val shopId = (user ?: userRepository.getUserInfo()?.user)?.shopId ?: return@launch
        printerRepository.queryLocalPrinterSetting(shopId)
        autoPrintEnabled = printerRepository.getPrinters(shopId).any { it.enable_printing }
    }

    /** Whether a local printer prints new orders, as of the last sync. */
    fun isAutoPrintEnabled() = autoPrintEnabled

    companion object {
        const val PAGE_ORDER = "order"
        const val PAGE_REPORT = "report"
        const val PAGE_MANAGE = "manage"
    }
}

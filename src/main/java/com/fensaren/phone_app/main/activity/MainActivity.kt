/*
 * Hosts the app's main screen: a pager of navigation tabs with a Compose bottom bar and a Compose
 * overlay for dialogs. It also routes WebSocket push messages to the event buses and view models,
 * and plays a sound or auto-prints for some of them. `onCreate` inflates the layout, then
 * `initPage` builds the pager from the tabs that `mainViewModel` loads. The selected-page flow
 * from the same view model drives which pager item is shown. `reloadPage` resets the view model,
 * selects the order page, rebuilds the pager and refreshes; it runs after a shop refresh event or
 * a successful activity result.
 */
package com.fensaren.phone_app.main.activity

import experience.ExperienceModeManager as AccountState
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import callservice.CallServiceEventBus
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.BarUtils
import com.fensaren.data.ws.model.CustomData
import com.fensaren.phone_app.R
import com.fensaren.phone_app.databinding.ActivityMainBinding
import com.fensaren.phone_app.main.adapter.MainPagerAdapter
import com.fensaren.phone_app.main.view_model.MainViewModel
import com.fensaren.phone_app.main.view_model.WebSocketViewModel
import com.fensaren.phone_common.experience_mode.view_model.ExperienceModeTimeoutViewModel
import com.fensaren.phone_common.experience_mode.view_model.ExperienceModeViewModel
import com.fensaren.phone_common.guide.StepGuideViewModel
import com.fensaren.phone_common.order.model.CallServiceEventModel
import com.fensaren.phone_common.subscription.view_model.SubscriptionRemindViewModel
import com.fensaren.phone_common.subscription.view_model.SubscriptionViewModel
import com.fensaren.phone_common.table.model.TableBadgeEventModel
import com.fensaren.phone_common.websocket.model.WebSocketEventModel
import com.fensaren.phone_printer.bluetooth_printer.view_model.AutoPrintViewModel
import com.fensaren.project_common.net.NetworkStateManager
import dagger.hilt.android.AndroidEntryPoint
import event.EventBus
import experience.ExperienceModeManager as ExperienceModeStore
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import logging.Logger
import menu.MenuEventBus
import navigation.BottomNavigation
import notification.NotificationPlayer
import orders.OrderEventBus
import sound.SoundSettings
import tables.TableEventBus

@Route(path = "/app/main")
@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {
    /**
     * `mPager`, `mPageNav` and `mMask` read through this lazy binding, so the first touch inflates
     * the layout; `onCreate` makes that first touch through `setContentView`.
     */
    private val binding by lazy { ActivityMainBinding.inflate(layoutInflater) }

    private val mainViewModel: MainViewModel by viewModels()
    private val experienceModeViewModel: ExperienceModeViewModel by viewModels()
    private val experienceModeTimeoutViewModel: ExperienceModeTimeoutViewModel by viewModels()
    private val stepGuideViewModel: StepGuideViewModel by viewModels()
    private val subscriptionRemindViewModel: SubscriptionRemindViewModel by viewModels()
    private val webSocketViewModel: WebSocketViewModel by viewModels()
    private val autoPrintViewModel: AutoPrintViewModel by viewModels()
    private val subscriptionViewModel: SubscriptionViewModel by viewModels()
    private var notificationPlayer: NotificationPlayer? = null
    private var networkStateManager: NetworkStateManager? = null
    /**
     * Holds the collector started by the most recent `initPage`, so a reload can cancel it before
     * starting a new one.
     */
    private var selectedPageJob: Job? = null
    private val mPager: ViewPager2 get() = binding.pager
    private val mPageNav: ComposeView get() = binding.pageNav
    private val mMask: ComposeView get() = binding.mask

    /**
     * Starts two coroutines with no ordering between them: page-init work, and tab loading
     * followed by the pager and Compose setup.
     */
    private fun initPage() {
        lifecycleScope.launch {
            mainViewModel.onPageInit(this@MainActivity)
        }
        lifecycleScope.launch {
            mainViewModel.loadNavigationTabs()
            lifecycleScope.launch {
            }
            val pages = mainViewModel.getNavigationTabs()
            // Pager positions follow the tab map's iteration order, and the same `pages.values`
            // order is used below to turn a page name into an index.
            mPager.adapter = MainPagerAdapter(this@MainActivity, pages.entries.map { it.value.pageName })
            // Swiping is off, so the page changes only through the selected-page flow, and
            // `offscreenPageLimit` keeps every tab's page retained.
            mPager.isUserInputEnabled = false
            mPager.offscreenPageLimit = pages.size
            // The pager follows the selected page only while the activity is resumed; a reload
            // replaces the collector of the page before.
            selectedPageJob?.cancel()
            selectedPageJob = lifecycleScope.launchWhenResumed {
                mainViewModel.selectedPageFlow().collect {
                    // `indexOfFirst` gives -1 for an unknown name, and ViewPager2 clamps that to
                    // 0. For example, with tabs Order, Table and Menu, "Menu" maps to item 2 and
                    // an unknown name to item 0.
                    mPager.setCurrentItem(pages.values.indexOfFirst { page -> page.pageName == it }, false)
                }
            }
            mPageNav.setContent { BottomNavigation(pages) }
            // The mask view hosts the reload widget and the experience-timeout and
            // subscription-remind dialogs above the pager.
            mMask.setContent { ReloadWidget(); ExperienceModeTimeoutDialog(); SubscriptionRemindDialog() }
            SoundSettings.initialize(this@MainActivity)
        }
    }

    /**
     * Handles each message in two passes. The bus and view-model routing runs in a launched
     * coroutine, while sound and printing run directly in the callback. The new-order and
     * call-waiter messages go through both passes, and message types with no branch are ignored.
     */
    private val webSocketEventCallback: (WebSocketEventModel) -> Unit = { event ->
        // Forward the event to the matching bus or view model
        lifecycleScope.launch {
            when (event.msg_type) {
                "OrderPin:CallWaiter:Handle" -> {
                    CallServiceEventBus.emitHandled()
                }

                "OrderPin:Experience:Open" -> {
                    experienceModeViewModel.onExperienceOpen()
                }

                "OrderPin:NewOrder:SubOrder",
                "OrderPin:NewOrder:DineIn",
                "OrderPin:Order:Update" -> {
                    // Every order message emits both a new-order and an order-update event before
                    // any table handling.
                    OrderEventBus.emitNewOrder()
                    OrderEventBus.emitOrderUpdate()
                    when (event.custom_data_type) {
                        // Type 100002 carries a table payload. A blank `table_id` falls back to
                        // `new_order_table_id`, so `table_id` "" with `new_order_table_id` "T7"
                        // badges table T7 for `event.biz_id`.
                        100002 -> {
                            try {
                                val customData = GsonUtils.fromJson(event.custom_data, CustomData::class.java)
                                val tableBusinessId =
                                    customData.table_id.ifBlank { customData.new_order_table_id }
                                TableEventBus.emitTableBadge(TableBadgeEventModel(tableBusinessId, event.biz_id))
                            } catch (t: Exception) {
                                // When parsing fails, the error is logged and no table event is
                                // emitted, neither a badge nor a refresh.
                                Logger.error("webSocketEventCallback custom_data_type == 100002 error: $t")
                            }
                        }
                        else -> {
                            // Any other custom data type refreshes all tables instead of badging
                            // one.
                            TableEventBus.emitTableRefresh()
                        }
                    }
                }

                "OrderPin:Experience:Off" -> {
                    experienceModeViewModel.onExperienceOff()
                }

                "OrderPin:Experience:BeforeExpired" -> {
                    experienceModeViewModel.onBeforeExpired()
                }

                "OrderPin:Experience:Renewal" -> {
                    experienceModeViewModel.onExperienceRenewal()
                }

                "OrderPin:UpdateDishes",
                "OrderPin:ShopMenuUpdate" -> {
                    MenuEventBus.emitMenuUpdate()
                }

                "OrderPin:CallWaiter:Notify" -> {
                    CallServiceEventBus.emitNotify(CallServiceEventModel(event.biz_id))
                }
            }
        }
        // Sound notification and local printer handling
        when (event.msg_type) {
            "OrderPin:NewOrder:SubOrder",
            "OrderPin:NewOrder:DineIn",
            "OrderPin:NewOrder:Delivery",
            "OrderPin:NewOnlineOrder:Delivery",
            "OrderPin:CallWaiter:Notify" -> {
                // Only a `true` value plays the sound. `false` or `null` is silent, and so is a
                // player not yet created.
                when (SoundSettings.soundEnabled().value) {
                    true -> notificationPlayer?.play()
                    else -> Unit
                }
            }
            "OrderPin:Printer:LocalPrinter:Sync" -> {
                mainViewModel.syncLocalPrinters()
            }

            "OrderPin:Print:LocalAutoPrint" -> {
                // Auto-printing needs both the view-model flag and custom data type 100001. A
                // payload that fails to parse is logged and skipped.
                if (mainViewModel.isAutoPrintEnabled() && event.custom_data_type == 100001) {
                    try {
                        autoPrintViewModel.autoPrint(GsonUtils.fromJson(event.custom_data, CustomData::class.java))
                    } catch (t: Exception) {
                        Logger.error("auto print error: $t")
                    }
                }
            }
        }
    }

    /**
     * Selects the order page before `initPage`, so the rebuilt pager starts from that selection,
     * and refreshes only after the rebuild has been started.
     */
    private fun reloadPage() {
        mainViewModel.reset()
        mainViewModel.selectPage(MainViewModel.PAGE_ORDER)
        initPage()
        mainViewModel.refresh()
    }

    override fun applyStatusBarStyle() {
        super.applyStatusBarStyle()
        // A color of 0 is fully transparent, so the content shows through the status bar.
        BarUtils.setStatusBarColor(this, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 257 with `RESULT_OK` triggers a reload; any other code or a cancelled
        // result is ignored.
        if (requestCode == 257 && resultCode == RESULT_OK) {
            lifecycleScope.launch {
                reloadPage()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initPage()
        // The callback is registered before `notificationPlayer` is created, so a sound event that
        // arrives in between finds the player null and plays nothing.
        webSocketViewModel.setEventCallback(webSocketEventCallback)
        mainViewModel.bind(this)
        mainViewModel.loadData()
        mainViewModel.start()
        experienceModeTimeoutViewModel.collectTimeoutEvent()
        notificationPlayer = NotificationPlayer(this, R.raw.notification_sound)
        collectMainEvent()
    }

    override fun onDestroy() {
        // Removes the network observer and releases the socket and player before the superclass
        // teardown.
        networkStateManager?.removeObserver(this)
        webSocketViewModel.release()
        notificationPlayer?.release()
        super.onDestroy()
    }

    private fun collectMainEvent() {
        // Null events are skipped. Unlike `refresh_shop`, an `experience_mode_exit` event clears
        // the stored mode and refreshes the view model but does not rebuild the pager through
        // `initPage`.
        lifecycleScope.launchWhenCreated {
            EventBus.mainEvents().collect {
                it?.apply {
                    if (event == "refresh_shop") {
                        reloadPage()
                    }
                    if (event == "experience_mode_exit") {
                        ExperienceModeStore.clear()
                        mainViewModel.reset()
                        mainViewModel.selectPage(MainViewModel.PAGE_ORDER)
                        experienceModeViewModel.exitExperienceMode()
                        mainViewModel.refresh()
                    }
                }
            }
        }
        // The manager is created only here, after event collection starts. On each network change
        // it reloads the subscription state unless experience mode is active, and it ignores the
        // value it is passed.
        networkStateManager = NetworkStateManager(this)
        networkStateManager?.observe(this, {
            if (!AccountState.isExperienceMode()) {
                lifecycleScope.launch {
                    subscriptionRemindViewModel.initSubscriptionState()
                }
            }
        })
    }
}

package com.fensaren.phone_common.web_page.view_model

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.lifecycle.viewModelScope
import api.ApiEnvironment
import bridge.buildResult
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.login.model.LoginInfoModel
import com.fensaren.phone_common.model.EventModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import session.TokenHolder
import guide.StepGuide
import kotlinx.coroutines.launch
import event.EventBus
import navigation.WebNavigator
import pagecontrol.PageEvents
import tracking.GuideTracker

/**
 * Turns events from the web page into native actions: it opens the scanner, passes on login
 * details, triggers reloads, closes guides and returns user info. Both repositories go to the
 * parent class and are also used here for reloading and for the guide branches.
 */
@HiltViewModel
class WebPageViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository
) : DataProtocolViewModel(userRepository, shopRepository) {

    /**
     * Holds at most one pending web callback, so a second "toScan" before invokeCallback replaces
     * the first and the earlier caller is never answered.
     */
    private var callback: ((Any) -> Unit)? = null

    /**
     * Answers the stored callback once with a result built from code, msg and data, then clears
     * it, so later calls do nothing until another "toScan" stores a new one.
     */
    fun invokeCallback(code: Int = 0, msg: String = "", data: Map<String, Any?>? = null) {
        callback?.invoke(buildResult(code, msg, data))
        callback = null
    }

    /**
     * Returns true for the five known event names and false for any other, which leaves those
     * events to the caller. Several branches only launch coroutines, so true means the event was
     * accepted, not that its work has finished.
     */
    fun handleReceivedEvent(context: Context?, event: String, data: Map<String, Any?>, callback: (Any) -> Unit): Boolean {
        var handled = false
        when (event) {
            "toScan" -> {
                // Kept until the scan result is delivered through invokeCallback
                this.callback = callback
                // With a null context the callback is still stored and the event is reported
                // handled, but no scanner opens.
                context?.let {
                    val intent = Intent("com.fensaren.phone_scan.activity.ScanActivity")
                    // A missing or non-string "type" becomes an empty scan_type extra.
                    val type = data["type"] as? String ?: ""
                    (it as Activity).startActivity(intent.putExtra("scan_type", type))
                }
                handled = true
            }
            "toLogin" -> {
                // The login event is emitted before finishPage runs in the same coroutine, so it
                // is sent before the page is asked to close.
                viewModelScope.launch {
                    val username = data["username"] as? String ?: ""
                    val password = data["password"] as? String ?: ""
                    EventBus.events()
                        .emit(
                            EventModel(
                                "web_page_register_success",
                                LoginInfoModel(username, password)
                            )
                        )
                    PageEvents.finishPage()
                }
                handled = true
            }
            "reloadData" -> {
                val target = data["target"] as? String ?: ""
                handleReloadData(target)
                handled = true
            }
            "maskGuideCompleted" -> {
                viewModelScope.launch {
                    // A type other than the three listed matches no branch, yet the event is still
                    // reported handled and the page stays open.
                    when (data["type"]) {
                        "experience_menu" -> {
                            val storeModel = shopRepository.getShopSettingCache()
                            // If the cached setting or its service_method is null, neither
                            // tracking call runs, but the page still finishes.
                            storeModel?.setting?.service_method?.also {
                                if (it == "eat_first_pay_later") {
                                    GuideTracker.track(
                                        "more_store_management_click_table_item"
                                    )
                                } else {
                                    GuideTracker.trackDefault()
                                }
                            }
                            PageEvents.finishPage()
                        }
                        "experience_table" -> {
                            GuideTracker.trackDefault()
                            PageEvents.finishPage()
                        }
                        "third_step_guide" -> {
                            StepGuide.completeThirdStep()
                            PageEvents.finishPage()
                        }
                    }
                }
                handled = true
            }
            "getUserInfo" -> {
                viewModelScope.launch {
                    // This callback is used directly, not stored, so it leaves any pending scan
                    // callback untouched.
                    callback(buildResult(data = getUserInfo()))
                }
                handled = true
            }
        }
        return handled
    }

    fun openWebPage(context: Context, url: String?) {
        // A null or blank path opens nothing.
        if (url.isNullOrBlank()) return
        val host = if (TokenHolder.isDevEnvironment()) {
            "https://dev-mp.storefront.example"
        } else {
            ApiEnvironment.webPageUrl
        }
        val finalUrl = "$host/#/$url"
        WebNavigator.open(finalUrl, false)
    }

    fun handleReloadData(target: String) {
        viewModelScope.launch {
            // An unknown target, including the empty default for a missing "target", does nothing.
            when (target) {
                "call_waiter" -> {
                    EventBus.events().emit(EventModel("refresh_call_waiter_entry"))
                }
                "store" -> {
                    viewModelScope.launch {
                        val shopId = userRepository.getUserInfo()?.user?.shopId ?: ""
                        // The settings cache is refreshed before the reload notice, so listeners
                        // read the updated settings; missing user info falls back to an empty shop
                        // id.
                        shopRepository.updateShopSettingCache(shopId)
                        EventBus.notifyShopReloaded()
                    }
                }
                "table" -> {
                    EventBus.events().emit(EventModel("refresh_table_page"))
                }
            }
        }
    }
}

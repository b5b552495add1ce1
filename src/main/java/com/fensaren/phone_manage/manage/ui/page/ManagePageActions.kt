package com.fensaren.phone_manage.manage.ui.page

import analytics.Analytics
import api.ApiEnvironment
import com.fensaren.phone_common.guide.StepGuideViewModel
import navigation.Routes
import navigation.WebNavigator

/** The manage page's usage events. */
object SensorsData {
    fun onAppKefuConsult() = Analytics.track("app_kefu_consult")

    fun onAppClickAccountManagement() = Analytics.track("app_click_account_management")

    fun onAppClickPlusSubscriptionButton(tab: String) = Analytics.track("app_click_plus_subscription", "tab" to tab)
}

/** The tab the manage page's events are reported from. */
const val TAB_MANAGE = "manage"

/** Which customer-service line the chat opens with; the transfer page changes it. */
object KefuTransfer {
    var index = 0
}

/** The customer-service chat, one line (chat bot) per topic, opened as the backend's chat page. */
object KeFuUtil {
    val chatBots = listOf("store_support", "billing_support")

    fun getKefuChatBot(index: Int): String = chatBots.getOrElse(index) { chatBots.first() }

    fun launchQiYuServer(chatBot: String) =
        WebNavigator.open("${ApiEnvironment.webPageUrl}/#/pages/customerService/index?bot=$chatBot", true)
}

/** The moves of the manage page's header. */
object PageAction {
    fun openPlusSubscriptionPage() = Routes.open(Routes.build(Routes.SUBSCRIPTION).withString("url", "subscription"))

    fun openAccountTab() = Routes.open(Routes.build("/phone_manage/setting"))
}

fun Lazy<StepGuideViewModel>.resolveStepGuideViewModel(): StepGuideViewModel = value

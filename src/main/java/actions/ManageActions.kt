package actions

import com.fensaren.phone_manage.manage.ui.page.PageAction

/** The manage header's two actions: the subscription page and the settings. */
object ManageActions {
    fun performPrimary() = PageAction.openPlusSubscriptionPage()

    fun performSecondary() = PageAction.openAccountTab()
}

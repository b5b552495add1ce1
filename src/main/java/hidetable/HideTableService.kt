package hidetable

import navigation.Routes

/** The call-service entry of the order tab and of the call notification. */
object HideTableService {
    fun menuClickAction() = Routes.open(Routes.build("/phone_manage/call_service"))
}

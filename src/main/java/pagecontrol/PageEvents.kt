package pagecontrol

import com.fensaren.phone_common.model.EventModel
import event.EventBus

/** Asks the open web page's activity to close. */
object PageEvents {
    fun finishPage() {
        EventBus.BUS.tryEmit(EventModel("web_page_event_close"))
    }
}

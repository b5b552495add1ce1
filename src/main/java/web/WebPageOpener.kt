package web

import com.fensaren.phone_common.model.EventModel
import event.EventBus

/** Hands a scan's result back to the web page that asked for it. */
object WebPageOpener {
    fun open(result: Map<String, Any?>) {
        EventBus.BUS.tryEmit(EventModel("web_page_event_scan_content", result))
    }
}

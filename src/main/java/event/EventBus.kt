package event

import com.fensaren.phone_common.model.EventModel
import kotlinx.coroutines.flow.MutableSharedFlow

/** The app-wide event bus: screens post events ("refresh_shop", ...) and the main screen acts on them. */
object EventBus {
    val instance get() = this

    val BUS = MutableSharedFlow<EventModel<Any?>>(extraBufferCapacity = 16)

    fun events() = BUS

    fun mainEvents() = BUS

    fun notifyShopReloaded() {
        BUS.tryEmit(EventModel("refresh_shop"))
    }
}

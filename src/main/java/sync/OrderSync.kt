package sync

import com.fensaren.phone_common.model.EventModel
import kotlinx.coroutines.flow.MutableSharedFlow
import orders.OrderEventBus
import tables.TableEventBus

/** Tells the screens showing orders that an order changed. */
object OrderSync {
    /** An order to reload; data is the order's id when it changed. */
    val events = MutableSharedFlow<EventModel<String>?>(extraBufferCapacity = 16)

    suspend fun syncTableOrders() = TableEventBus.emitTableRefresh()

    suspend fun syncOrderStatus() = OrderEventBus.emitOrderUpdate()
}

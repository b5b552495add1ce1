package orders

import kotlinx.coroutines.flow.MutableSharedFlow

/** New orders and order changes pushed by the backend, for the order lists. */
object OrderEventBus {
    const val NEW_ORDER = "new_order"
    const val ORDER_UPDATE = "order_update"

    val events = MutableSharedFlow<String>(extraBufferCapacity = 16)

    suspend fun emitNewOrder() = events.emit(NEW_ORDER)

    suspend fun emitOrderUpdate() = events.emit(ORDER_UPDATE)
}

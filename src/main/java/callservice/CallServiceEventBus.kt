package callservice

import com.fensaren.phone_common.order.model.CallServiceEventModel
import kotlinx.coroutines.flow.MutableSharedFlow

/** Waiter calls: a new one (its model) or one handled elsewhere (null). */
object CallServiceEventBus {
    val events = MutableSharedFlow<CallServiceEventModel?>(extraBufferCapacity = 16)

    suspend fun emitNotify(event: CallServiceEventModel) = events.emit(event)

    suspend fun emitHandled() = events.emit(null)
}

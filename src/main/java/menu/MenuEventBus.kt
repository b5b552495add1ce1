package menu

import kotlinx.coroutines.flow.MutableSharedFlow

/** The shop's menu changed on the backend. */
object MenuEventBus {
    val events = MutableSharedFlow<Unit>(extraBufferCapacity = 16)

    suspend fun emitMenuUpdate() = events.emit(Unit)
}

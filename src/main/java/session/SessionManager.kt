package session

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/** Ends the session: drops the token and tells the watchers (SessionMonitor) it is invalid. */
object SessionManager {
    const val INVALID = "invalid"

    private val state = MutableSharedFlow<String>(extraBufferCapacity = 1)

    fun state(): SharedFlow<String> = state

    fun clear() {
        TokenHolder.token = ""
        state.tryEmit(INVALID)
    }

    fun logout() = clear()

    fun onUnauthorized() = clear()
}

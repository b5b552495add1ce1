package session

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * Ends the session: drops the token and tells the watchers (SessionMonitor) once that it is invalid;
 * clearing a session already ended does nothing.
 */
object SessionManager {
    const val INVALID = "invalid"

    private val state = MutableSharedFlow<String>(extraBufferCapacity = 1)

    fun state(): SharedFlow<String> = state

    @Synchronized
    fun clear() {
        if (TokenHolder.token.isEmpty()) return
        TokenHolder.token = ""
        state.tryEmit(INVALID)
    }

    fun logout() = clear()

    fun onUnauthorized() = clear()
}

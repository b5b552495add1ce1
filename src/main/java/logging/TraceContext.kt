package logging

import java.util.UUID

/** The trace id (xid) a failed call's log lines share; a new one starts after each report. */
object TraceContext {
    @Volatile
    private var current: String? = null

    @Synchronized
    fun currentXid(): String = current ?: UUID.randomUUID().toString().also { current = it }

    fun xid(): String = currentXid()

    fun clear() {
        current = null
    }

    fun reset() = clear()
}

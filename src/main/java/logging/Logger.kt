package logging

import android.util.Log

/** The app's log, written through android.util.Log. */
object Logger {
    private const val TAG = "PhonePos"

    val instance get() = this

    /** A message with %s placeholders is formatted with [args]; otherwise they follow it. */
    fun log(msg: String, vararg args: Any?) {
        Log.d(TAG, if ('%' in msg) msg.format(*args) else (listOf(msg) + args).joinToString(" "))
    }

    fun error(msg: String) {
        Log.e(TAG, msg)
    }

    fun flush() = Unit
}

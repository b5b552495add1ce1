/*
 * Writes each failed call as one warning line under the ApiError tag; report and d both go through
 * log, and the stack helpers return a trimmed trace that callers can put in their maps.
 */
package logging

import android.util.Log

/** Logs failed calls and payment errors with their details; nothing is sent anywhere. */
object ApiErrorLogger {
    private const val TAG = "ApiError"

    val logger get() = this

    fun log(
        where: String,
        params: Map<String, Any?> = emptyMap(),
        report: Boolean = false,
        toFirebase: Boolean = false,
        metadata: Map<String, Any?> = emptyMap(),
        ignoreSkipSetting: Boolean = false,
    ) {
        // Map plus keeps the right side when keys clash, so a metadata key replaces the same key
        // in params.
        Log.w(TAG, "$where ${params + metadata}")
    }

    fun report(where: String, params: Map<String, Any?> = emptyMap(), extra: Map<String, Any?> = emptyMap(), upload: Boolean = false) =
        log(where, params + extra)

    fun d(where: String, params: Map<String, Any?> = emptyMap(), report: Boolean = false) = log(where, params)

    /**
     * Skips the top three frames and keeps at most ten.
     */
    fun currentStackTrace(): String =
        Thread.currentThread().stackTrace.drop(3).take(10).joinToString("\n") { it.toString() }

    fun stackTrace(): String = currentStackTrace()
}

package com.fensaren.data.delivery.common.net

import kotlin.coroutines.cancellation.CancellationException

/** Runs a delivery call; null when it fails. A cancelled call stays cancelled. */
suspend fun <T> request(block: suspend () -> T): T? = try {
    block()
} catch (e: Throwable) {
    if (e is CancellationException) throw e
    e.printStackTrace()
    null
}

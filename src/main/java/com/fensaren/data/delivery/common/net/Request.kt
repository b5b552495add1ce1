package com.fensaren.data.delivery.common.net

/** Runs a delivery call; null when it fails. */
suspend fun <T> request(block: suspend () -> T): T? = try {
    block()
} catch (e: Throwable) {
    e.printStackTrace()
    null
}

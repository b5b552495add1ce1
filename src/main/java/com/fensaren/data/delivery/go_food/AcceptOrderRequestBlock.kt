/*
 * Runs AcceptOrderBlock for the stored order id on the IO dispatcher, so the calling coroutine
 * suspends instead of doing that work on its own thread.
 */
package com.fensaren.data.delivery.go_food

import gofood.AcceptOrderBlock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AcceptOrderRequestBlock(private val repository: GoFoodRepository, private val orderId: String) {
    suspend operator fun invoke() = withContext(Dispatchers.IO) {
        AcceptOrderBlock(repository, orderId).invoke()
    }
}

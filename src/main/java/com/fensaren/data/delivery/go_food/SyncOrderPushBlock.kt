/*
 * Forwards a synced order to requestOrderDetailAndPush, the same call RequestAndPushOrderBlock
 * makes, with the same defaults for null fields.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.common.net.model.DeliveryPushOrderIdModel

internal class SyncOrderPushBlock(
    private val repository: GoFoodRepository,
    private val shopId: String,
    private val model: DeliveryPushOrderIdModel
) {
    suspend operator fun invoke() {
        // A missing version becomes 0 and a missing order id becomes "". For example, version 3
        // with a null order_id becomes (shopId, 3, "").
        val version = model.version ?: 0
        val orderId = model.order_id.orEmpty()
        repository.requestOrderDetailAndPush(shopId, version, orderId)
    }
}

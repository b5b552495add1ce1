/*
 * Forwards a pushed order to requestOrderDetailAndPush, replacing a null version with 0 and a null
 * order id with an empty string.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.common.net.model.DeliveryPushOrderIdModel

internal class RequestAndPushOrderBlock(
    private val repository: GoFoodRepository,
    private val shopId: String,
    private val model: DeliveryPushOrderIdModel
) {
    suspend operator fun invoke() {
        // For example, version null and order_id "A1" become requestOrderDetailAndPush(shopId, 0,
        // "A1").
        val version = model.version ?: 0
        val orderId = model.order_id.orEmpty()
        repository.requestOrderDetailAndPush(shopId, version, orderId)
    }
}

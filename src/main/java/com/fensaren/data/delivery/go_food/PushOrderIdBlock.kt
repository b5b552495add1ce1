/*
 * Hands the shop id and the model's order id to requestDriverTimeAndPush, turning a null order id
 * into an empty string.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.common.net.model.DeliveryPushOrderIdModel

internal class PushOrderIdBlock(
    private val repository: GoFoodRepository,
    private val shopId: String,
    private val model: DeliveryPushOrderIdModel
) {
    suspend operator fun invoke() {
        val orderId = model.order_id.orEmpty()
        repository.requestDriverTimeAndPush(shopId, orderId)
    }
}

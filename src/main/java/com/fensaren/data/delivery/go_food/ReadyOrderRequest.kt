/*
 * Chooses one of two ready endpoints by order type and returns its PreparedModel.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.go_food.model.PreparedModel

suspend fun GoFoodRepository.readyOrderRequest(
    isDelivery: Boolean,
    orderId: String,
    body: Map<String, String>
): PreparedModel {
    // Both branches get the same orderId and body; for example, isDelivery false with order A
    // sends A to pickupReady.
    return if (isDelivery) {
        goFoodApi.deliveryReady(orderId, body)
    } else {
        goFoodApi.pickupReady(orderId, body)
    }
}

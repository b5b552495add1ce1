/*
 * Fetches the delivery platform status from the API using the session token held in TokenHolder,
 * which is read at each call.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.go_food.model.DeliveryPlatformStatusModel
import com.fensaren.project_common.model.BaseModel
import session.TokenHolder

internal class GetDeliveryPlatformStatusBlock(private val repository: GoFoodRepository) {
    suspend operator fun invoke(): BaseModel<DeliveryPlatformStatusModel> {
        val api = repository.goFoodApi
        val token = TokenHolder.instance.token
        // The token is passed as it stands, so a stale or missing token reaches the request
        // unchanged.
        return api.getDeliveryPlatformStatus(token)
    }
}

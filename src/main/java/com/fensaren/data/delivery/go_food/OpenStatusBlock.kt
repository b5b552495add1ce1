/*
 * Queries the shop's open status from the API for the environment that ApiEnvironment holds at the
 * moment of the call.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.go_food.model.OpenStatusModel
import api.ApiEnvironment

internal class OpenStatusBlock(private val repository: GoFoodRepository) {
    suspend operator fun invoke(): OpenStatusModel {
        val api = repository.goFoodApi
        val env = ApiEnvironment.instance.environment
        return api.openStatus(env)
    }
}

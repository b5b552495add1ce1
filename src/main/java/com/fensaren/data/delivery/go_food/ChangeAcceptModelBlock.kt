/*
 * Posts the given parameters to the shop-status endpoint of the repository's API, with the current
 * API environment read fresh on each call.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.go_food.model.OpenCloseModel
import api.ApiEnvironment

internal class ChangeAcceptModelBlock(
    private val repository: GoFoodRepository,
    private val params: Map<String, String>
) {
    /**
     * The result is the parsed OpenCloseModel, with no check of its contents here.
     */
    suspend operator fun invoke(): OpenCloseModel {
        val api = repository.goFoodApi
        val env = ApiEnvironment.instance.environment
        return api.changeShopStatus(env, params)
    }
}

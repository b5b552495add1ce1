/*
 * Passes the parameters and the current API environment to changeShopStatus, the same call
 * ChangeAcceptModelBlock makes, and returns the resulting OpenCloseModel.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.go_food.model.OpenCloseModel
import api.ApiEnvironment

internal class CloseOrOpenShopBlock(
    private val repository: GoFoodRepository,
    private val params: Map<String, String>
) {
    suspend operator fun invoke(): OpenCloseModel {
        val api = repository.goFoodApi
        val env = ApiEnvironment.instance.environment
        return api.changeShopStatus(env, params)
    }
}

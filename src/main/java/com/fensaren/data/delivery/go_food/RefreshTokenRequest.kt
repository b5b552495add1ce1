/*
 * Forwards params to goFoodApi.refreshToken and returns its GoFoodCheckValidateModel result
 * without inspecting it.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.go_food.model.GoFoodCheckValidateModel

suspend fun GoFoodRepository.refreshTokenRequest(params: MutableMap<String, Any>): GoFoodCheckValidateModel<Any> {
    return goFoodApi.refreshToken(params)
}

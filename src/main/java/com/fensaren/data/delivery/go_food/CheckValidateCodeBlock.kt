/*
 * Sends the given parameters to the API's code-validation endpoint and returns its response
 * unchanged, with a payload typed as Any?.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.go_food.model.GoFoodCheckValidateModel

internal class CheckValidateCodeBlock(
    private val repository: GoFoodRepository,
    private val params: Map<String, String>
) {
    suspend operator fun invoke(): GoFoodCheckValidateModel<Any?> {
        val api = repository.goFoodApi
        return api.checkValidateCode(params)
    }
}

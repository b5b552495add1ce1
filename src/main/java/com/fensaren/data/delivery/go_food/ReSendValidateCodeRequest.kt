/*
 * Forwards params to goFoodApi.reSendValidateCode and returns a GoFoodBaseModel of
 * GoFoodValidateModel, a different wrapper from the BaseModel that the order requests return.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.go_food.model.GoFoodBaseModel
import com.fensaren.data.delivery.go_food.model.GoFoodValidateModel

suspend fun GoFoodRepository.reSendValidateCodeRequest(params: MutableMap<String, Any>): GoFoodBaseModel<GoFoodValidateModel> {
    return goFoodApi.reSendValidateCode(params)
}

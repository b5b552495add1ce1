/*
 * Forwards params unchanged to goFoodApi.pushDriverTime and returns its BaseModel result.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.project_common.model.BaseModel

suspend fun GoFoodRepository.driverTimeAndPushRequest(params: MutableMap<String, String>): BaseModel<Any> {
    return goFoodApi.pushDriverTime(params)
}

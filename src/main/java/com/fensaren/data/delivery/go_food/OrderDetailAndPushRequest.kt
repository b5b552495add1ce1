/*
 * Forwards the read-only params map unchanged to goFoodApi.orderDetailAndPush and returns its
 * BaseModel result.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.project_common.model.BaseModel

suspend fun GoFoodRepository.orderDetailAndPushRequest(params: Map<String, Any>): BaseModel<Any> {
    return goFoodApi.orderDetailAndPush(params)
}

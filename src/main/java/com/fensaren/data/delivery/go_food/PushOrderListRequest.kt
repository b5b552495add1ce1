/*
 * Forwards params to goFoodApi.pushOrderList and returns its BaseModel of OrderListPushModel, the
 * same result type that querySyncOrderListRequest returns.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.go_food.model.OrderListPushModel
import com.fensaren.project_common.model.BaseModel

suspend fun GoFoodRepository.pushOrderListRequest(params: MutableMap<String, Any>): BaseModel<OrderListPushModel> {
    return goFoodApi.pushOrderList(params)
}

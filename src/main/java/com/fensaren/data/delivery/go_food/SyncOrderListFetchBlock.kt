package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.go_food.model.OrderListPushModel
import com.fensaren.project_common.model.BaseModel

internal class SyncOrderListFetchBlock(
    private val repository: GoFoodRepository,
    private val params: Map<String, String>
) {
    suspend operator fun invoke(): BaseModel<OrderListPushModel> {
        val api = repository.goFoodApi
        // Params go to getOrderList as they are; no token or environment is added.
        return api.getOrderList(params)
    }
}

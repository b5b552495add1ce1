/*
 * Fetches the order list with the given parameters through the repository's API. It implements a
 * suspend function type that takes a CoroutineScope.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.go_food.model.OrderListPushModel
import com.fensaren.project_common.model.BaseModel
import kotlinx.coroutines.CoroutineScope

internal class SyncOrderListFetchBlock(
    private val repository: GoFoodRepository,
    private val params: Map<String, Any>
) : suspend (CoroutineScope) -> BaseModel<OrderListPushModel> {
    override suspend fun invoke(scope: CoroutineScope): BaseModel<OrderListPushModel> {
        val api = repository.goFoodApi
        return api.getOrderList(params)
    }
}

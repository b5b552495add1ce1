/*
 * Runs a SyncOrderListFetchBlock, built from this repository and params, on Dispatchers.IO and
 * returns its BaseModel of OrderListPushModel.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.go_food.model.OrderListPushModel
import com.fensaren.project_common.model.BaseModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * withContext suspends the caller until the block finishes, then resumes it on its own dispatcher,
 * so any dispatcher may call this.
 */
suspend fun GoFoodRepository.querySyncOrderListRequest(params: MutableMap<String, Any>): BaseModel<OrderListPushModel> =
    withContext(
        Dispatchers.IO,
        SyncOrderListFetchBlock(
            this@querySyncOrderListRequest,
            params
        )
    )

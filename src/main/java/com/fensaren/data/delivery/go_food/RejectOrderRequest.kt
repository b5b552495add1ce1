/*
 * Runs a RejectOrderBlock from the api package on Dispatchers.IO, giving it this repository,
 * orderId and the RejectRequestModel, and returns its RejectModel.
 */
package com.fensaren.data.delivery.go_food

import api.RejectOrderBlock
import com.fensaren.data.delivery.go_food.model.RejectModel
import com.fensaren.data.delivery.go_food.model.RejectRequestModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The caller suspends until the block finishes and then resumes on its own dispatcher.
 */
suspend fun GoFoodRepository.rejectOrderRequest(orderId: String, params: RejectRequestModel): RejectModel = withContext(
    Dispatchers.IO,
    RejectOrderBlock(this@rejectOrderRequest,orderId,params)
)

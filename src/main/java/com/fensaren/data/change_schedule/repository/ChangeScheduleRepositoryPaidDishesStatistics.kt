/*
 * Requests paid-dish statistics as a list of SKU models wrapped in the response model. It calls
 * the same dishesStatistics endpoint as refundedDishesStatistics, so the two calls differ only in
 * the params the caller passes.
 */
package com.fensaren.data.change_schedule.repository

import com.fensaren.data.change_schedule.model.ProductSkuModel
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException

import session.SessionManager

import retrofit2.HttpException

suspend fun ChangeScheduleRepository.paidDishesStatistics(params: Map<String, String>): BaseModel<BaseListModel<ProductSkuModel>> {
    return try {
        changeScheduleApi.dishesStatistics(params)
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        if (throwable is HttpException && throwable.code() == ApiException.UNAUTHORIZED) {
            SessionManager.clear()
        }
        ApiException.from(throwable).toResponse()
    }
}

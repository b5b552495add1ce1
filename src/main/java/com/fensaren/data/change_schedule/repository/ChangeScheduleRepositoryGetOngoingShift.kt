/*
 * Loads the shop's ongoing shift as a raw response model. Unlike queryCurrentShift, this call does
 * not switch dispatchers or map result codes, so callers check the code themselves.
 */
package com.fensaren.data.change_schedule.repository

import com.fensaren.data.change_schedule.model.OngoingShiftModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException

import session.SessionManager

import retrofit2.HttpException

suspend fun ChangeScheduleRepository.getOngoingShift(shopId: String): BaseModel<OngoingShiftModel> {
    return try {
        changeScheduleApi.getOngoingShift(shopId)
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        if (throwable is HttpException && throwable.code() == ApiException.UNAUTHORIZED) {
            SessionManager.clear()
        }
        ApiException.from(throwable).toResponse()
    }
}

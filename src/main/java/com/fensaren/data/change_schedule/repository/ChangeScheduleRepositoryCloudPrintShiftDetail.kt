/*
 * Sends a request to cloud-print a shift's details and returns the raw response model, so the
 * caller must read its code. A thrown failure is caught and converted into a response instead of
 * being rethrown.
 */
package com.fensaren.data.change_schedule.repository

import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException

import session.SessionManager

import retrofit2.HttpException

suspend fun ChangeScheduleRepository.cloudPrintShiftDetail(params: Map<String, String>): BaseModel<Any> {
    return try {
        changeScheduleApi.cloudPrintShiftDetail(params)
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        if (throwable is HttpException && throwable.code() == ApiException.UNAUTHORIZED) {
            SessionManager.clear()
        }
        ApiException.from(throwable).toResponse()
    }
}

/*
 * Ends a shift with the caller's params and returns the raw response model, which has no typed
 * data. Thrown failures are converted to a response, and an HTTP unauthorized error clears the
 * session first.
 */
package com.fensaren.data.change_schedule.repository

import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException

import session.SessionManager

import retrofit2.HttpException

suspend fun ChangeScheduleRepository.shiftEnd(params: Map<String, String>): BaseModel<Any> {
    return try {
        changeScheduleApi.shiftEnd(params)
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        if (throwable is HttpException && throwable.code() == ApiException.UNAUTHORIZED) {
            SessionManager.clear()
        }
        ApiException.from(throwable).toResponse()
    }
}

/*
 * Starts a shift with the caller's params and returns the raw response model, leaving the caller
 * to interpret its code. Any thrown failure is caught and converted into a response instead of
 * being rethrown.
 */
package com.fensaren.data.change_schedule.repository

import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException

import session.SessionManager

import retrofit2.HttpException

suspend fun ChangeScheduleRepository.startChangeSchedule(params: Map<String, String>): BaseModel<Any> {
    return try {
        changeScheduleApi.startChangeSchedule(params)
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        if (throwable is HttpException && throwable.code() == ApiException.UNAUTHORIZED) {
            SessionManager.clear()
        }
        ApiException.from(throwable).toResponse()
    }
}

/*
 * Fetches the printable detail of one shift by id and returns the raw response model. Any thrown
 * failure becomes a converted response, and only an HTTP unauthorized error also clears the
 * session.
 */
package com.fensaren.data.change_schedule.repository

import com.fensaren.data.change_schedule.model.PrintShiftDetailModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException

import session.SessionManager

import retrofit2.HttpException

suspend fun ChangeScheduleRepository.getShiftPrintDetail(shiftId: String): BaseModel<PrintShiftDetailModel> {
    return try {
        changeScheduleApi.getShiftPrintDetail(shiftId)
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        if (throwable is HttpException && throwable.code() == ApiException.UNAUTHORIZED) {
            SessionManager.clear()
        }
        ApiException.from(throwable).toResponse()
    }
}

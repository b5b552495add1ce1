/*
 * Loads the top dish report from reportApi using the caller's request map, with the same failure
 * handling as the other report fetchers: print, log out on an unauthorized HTTP status, convert.
 */
package com.fensaren.data.report.repository

import com.fensaren.data.report.model.TopDishReportModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import session.SessionManager
import retrofit2.HttpException

/*  getTopDishReport  */
private suspend fun ReportRepository.getTopDishReport(requestMap: Map<String, Any>): BaseModel<TopDishReportModel> {
    // Every failure, including HTTP errors, is converted into the returned BaseModel.
    return try {
        reportApi.getTopDishReport(requestMap)
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        // Logout happens before the conversion, and the method still returns normally rather than
        // rethrowing.
        if (throwable is HttpException && throwable.code() == ApiException.UNAUTHORIZED) {
            SessionManager.logout()
        }
        ApiException.fromThrowable(throwable).toResponse()
    }
}

/*
 * Retrieves the top dish category report via reportApi; the catch branch prints the error, logs
 * out on an unauthorized HTTP code and converts the throwable into the returned BaseModel.
 */
package com.fensaren.data.report.repository

import com.fensaren.data.report.model.TopDishCategoryReportModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import session.SessionManager
import retrofit2.HttpException

/*  getTopDishCategoryReport  */
private suspend fun ReportRepository.getTopDishCategoryReport(requestMap: Map<String, Any>): BaseModel<TopDishCategoryReportModel> {
    return try {
        reportApi.getTopDishCategoryReport(requestMap)
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        // The type check comes first because code() is only available on HttpException.
        if (throwable is HttpException && throwable.code() == ApiException.UNAUTHORIZED) {
            SessionManager.logout()
        }
        ApiException.fromThrowable(throwable).toResponse()
    }
}

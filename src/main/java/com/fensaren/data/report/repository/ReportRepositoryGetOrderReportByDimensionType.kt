/*
 * Requests the order report by dimension type from reportApi, passing the request map unchanged,
 * and turns any thrown failure into a BaseModel built by ApiException.fromThrowable.
 */
package com.fensaren.data.report.repository

import com.fensaren.data.report.model.OrderReportByDimensionTypeModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import session.SessionManager
import retrofit2.HttpException

/*  getOrderReportByDimensionType  */
private suspend fun ReportRepository.getOrderReportByDimensionType(requestMap: Map<String, Any>): BaseModel<OrderReportByDimensionTypeModel> {
    return try {
        reportApi.getOrderReportByDimensionType(requestMap)
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        // Only an HttpException whose code equals ApiException.UNAUTHORIZED triggers logout; every
        // other throwable skips straight to the conversion.
        if (throwable is HttpException && throwable.code() == ApiException.UNAUTHORIZED) {
            SessionManager.logout()
        }
        ApiException.fromThrowable(throwable).toResponse()
    }
}

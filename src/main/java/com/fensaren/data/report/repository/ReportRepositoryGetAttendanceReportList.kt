package com.fensaren.data.report.repository

import com.fensaren.data.report.model.AttendanceListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import session.SessionManager
import retrofit2.HttpException

/*  getAttendanceReportList  */
private suspend fun ReportRepository.getAttendanceReportList(requestMap: Map<String, Any>): BaseModel<AttendanceListModel> {
    // Any failure is turned into a BaseModel, so callers read the result instead of catching.
    return try {
        reportApi.getAttendanceReportList(requestMap)
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        // Only a 401 logs out.
        if (throwable is HttpException && throwable.code() == ApiException.UNAUTHORIZED) {
            SessionManager.logout()
        }
        ApiException.fromThrowable(throwable).toResponse()
    }
}

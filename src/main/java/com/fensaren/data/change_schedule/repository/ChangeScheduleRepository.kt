/*
 * Asks the server for the shop's current shift and maps the reply onto a Kotlin Result. The class
 * only holds the injected API, and the other shift calls are extension functions on it that share
 * its catch-and-convert error handling but return the raw response model. Here failures are turned
 * into a response model instead of being thrown, so one code switch decides every outcome.
 */
package com.fensaren.data.change_schedule.repository

import api.ChangeScheduleApi

import com.fensaren.data.change_schedule.exception.ChangeScheduleHadCurrentShiftException
import com.fensaren.data.change_schedule.exception.ChangeScheduleShiftFeatureIsCloseException
import com.fensaren.data.change_schedule.model.ShiftInfoModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.CommonApiException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import retrofit2.HttpException

import session.SessionManager
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ChangeScheduleRepository @Inject constructor(val changeScheduleApi: ChangeScheduleApi) {

    suspend fun queryCurrentShift(shopId: String): Result<ShiftInfoModel> {
        return kotlin.run {
            val params = mapOf("shop_id" to shopId)
            // Runs on the IO dispatcher, and any throwable is caught inside this block, so the
            // caller only ever receives a Result.
            val responseModel = withContext(Dispatchers.IO) {
                try {
                    changeScheduleApi.fetchCurrentShift(params)
                } catch (throwable: Throwable) {
                    throwable.printStackTrace()
                    // An unauthorized response ends the current session
                    if (throwable is HttpException && throwable.code() == ApiException.UNAUTHORIZED) {
                        SessionManager.clear()
                    }
                    ApiException.from(throwable).toResponse()
                }
            }
            // Server result codes: 0 success, 28002 a shift is already open, 28004 shift feature closed
            when (responseModel.code) {
                // Code 0 with null data is still a failure: for example, code 0 and data null
                // gives Result.failure(CommonApiException()).
                0 -> responseModel.data?.let { Result.success(it) } ?: Result.failure(CommonApiException())
                28002 -> Result.failure(ChangeScheduleHadCurrentShiftException())
                28004 -> Result.failure(ChangeScheduleShiftFeatureIsCloseException())
                else -> Result.failure(CommonApiException())
            }
        }
    }
}

package com.fensaren.data

import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.CommonApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Runs a backend call off the main thread; a thrown failure becomes its error answer. */
internal suspend fun <T> call(block: suspend () -> BaseModel<T>): BaseModel<T> =
    withContext(Dispatchers.IO) {
        try {
            block()
        } catch (e: Throwable) {
            e.printStackTrace()
            ApiException.from(e).toResponse()
        }
    }

/** Code 0 with data succeeds; else fails with error(code), or CommonApiException with the msg. */
internal fun <T> BaseModel<T>.result(error: (Int) -> Throwable? = { null }): Result<T> =
    if (code == 0 && data != null) Result.success(data) else Result.failure(failure(error))

/** Code 0 succeeds whatever the data. */
internal fun BaseModel<*>.done(error: (Int) -> Throwable? = { null }): Result<Unit> =
    if (code == 0) Result.success(Unit) else Result.failure(failure(error))

private fun BaseModel<*>.failure(error: (Int) -> Throwable?): Throwable = error(code) ?: CommonApiException(msg)

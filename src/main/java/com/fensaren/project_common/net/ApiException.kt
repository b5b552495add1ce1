package com.fensaren.project_common.net

import com.fensaren.project_common.model.BaseModel
import com.google.gson.JsonParseException
import retrofit2.HttpException
import java.io.IOException
import java.net.SocketTimeoutException
import kotlin.coroutines.cancellation.CancellationException

/**
 * A failed call as an error answer. A client error (HTTP 4xx) keeps its status as the code;
 * server errors, timeouts, unreachable hosts and unreadable answers get code -1. A cancelled call
 * is no error: from() throws its CancellationException on, so the caller's coroutine stops.
 */
class ApiException(val type: Type, val code: Int, val msg: String, cause: Throwable? = null) :
    Exception(msg, cause) {

    enum class Type { UNAUTHORIZED, HTTP, SERVER, TIMEOUT, NETWORK, PARSE, UNKNOWN }

    fun <T> toResponse(): BaseModel<T> = BaseModel(code, msg)

    companion object {
        const val UNAUTHORIZED = 401
        const val SERVER_ERROR = -1

        fun from(t: Throwable): ApiException {
            val text = t.message.orEmpty()
            return when (t) {
                is ApiException -> t
                is CancellationException -> throw t
                is HttpException -> when (t.code()) {
                    UNAUTHORIZED -> ApiException(Type.UNAUTHORIZED, UNAUTHORIZED, text, t)
                    in 400..499 -> ApiException(Type.HTTP, t.code(), text, t)
                    else -> ApiException(Type.SERVER, SERVER_ERROR, text, t)
                }
                is SocketTimeoutException -> ApiException(Type.TIMEOUT, SERVER_ERROR, text, t)
                is IOException -> ApiException(Type.NETWORK, SERVER_ERROR, text, t)
                is JsonParseException -> ApiException(Type.PARSE, SERVER_ERROR, text, t)
                else -> ApiException(Type.UNKNOWN, SERVER_ERROR, text, t)
            }
        }

        fun fromThrowable(t: Throwable): ApiException = from(t)
    }
}

/*
 * Sends two subscription payment calls to the backend: one creates a pay order and one reports a
 * completed payment. Each builds a string-keyed parameter map and runs the API call on the IO
 * dispatcher. Any thrown error is turned into an error response through ApiException, and a 401
 * HTTP error also calls the unauthorized handler first. A response code of 0 maps to success; any
 * other code maps to a failure holding CommonApiException.
 */
package com.fensaren.data.subscription.repository

import android.content.Context
import com.blankj.utilcode.util.Utils
import com.fensaren.data.subscription.model.SubscriptionOrderModel
import com.fensaren.data.user.model.User
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.CommonApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import subscriptionapi.SubscriptionApi
import session.SessionManager as UnauthorizedHandler
import session.TokenHolder
import retrofit2.HttpException
import java.util.UUID
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SubscriptionRepository @Inject constructor(private val subscriptionApi: SubscriptionApi, @ApplicationContext private val context: Context) {

    suspend fun onCreatePay(
        totalAmount: Long,
        currency: String?,
        productName: String?,
        user: User?,
    ): Result<SubscriptionOrderModel?> {
        // clientTradeId is a new random UUID on each call, so a retry sends a different id.
        // Country falls back to TokenHolder when user or its country is null, while userId and
        // shopId fall back to empty strings.
        val params = mapOf<String, Any?>(
            "platformMethodId" to "2499",
            "portal" to "app",
            "totalAmount" to totalAmount,
            "currency" to currency,
            "clientTradeId" to UUID.randomUUID().toString(),
            "subject" to productName,
            "country" to (user?.country ?: TokenHolder.getCountry()),
            "userId" to (user?.userId ?: ""),
            "shopId" to (user?.shopId ?: ""),
        )

        val resp = withContext(Dispatchers.IO) {
            // Any failure becomes an error response; a 401 also triggers the unauthorized handler
            try {
                subscriptionApi.createPay(params)
            } catch (t: Throwable) {
                t.printStackTrace()
                if (t is HttpException && t.code() == 401)
                    UnauthorizedHandler.onUnauthorized()
                ApiException.from(t).toResponse()
            }
        }

        // A code of 0 with null data still counts as success and returns null.
        if (resp.code == 0) {
            return Result.success(resp.data)
        }
        // The failure does not carry the server's code or message.
        return Result.failure(CommonApiException())
    }

    suspend fun onPaySuccess(
        payment_id: String?,
        token: String?,
        orderId: String?,
        productId: String?,
    ): Result<Boolean> {
        // The package name comes from the app held by Utils, not from the injected context.
        val params = mapOf<String, Any?>(
            "payment_id" to payment_id,
            "package_name" to Utils.getApp().packageName,
            "token" to token,
            "order_id" to orderId,
            "product_id" to productId,
        )

        val resp = withContext(Dispatchers.IO) {
            // Any failure becomes an error response; a 401 also triggers the unauthorized handler
            try {
                subscriptionApi.notifyPaySuccess(params)
            } catch (t: Throwable) {
                t.printStackTrace()
                if (t is HttpException && t.code() == 401)
                    UnauthorizedHandler.onUnauthorized()
                ApiException.from(t).toResponse()
            }
        }

        // Only the response code is checked here; the response body is ignored.
        if (resp.code == 0)
            return Result.success(true)
        return Result.failure(CommonApiException())
    }

}

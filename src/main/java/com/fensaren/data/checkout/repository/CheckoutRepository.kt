/*
 * Wraps the checkout and payment endpoints in suspend functions that run each request on
 * Dispatchers.IO and convert the server's response envelope into a Kotlin Result. A response code
 * of 0 means success, and most methods also require a non-null data payload. Other codes become
 * typed exceptions where a method recognises them, and otherwise a CommonApiException. Offline
 * payment submission goes through ghlPayApi and every other call through checkoutApi. The class
 * keeps no mutable state of its own, so its methods do not depend on one another.
 */
package com.fensaren.data.checkout.repository

import android.content.Context
import api.CheckoutApi
import api.PaymentApi
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.checkout.exception.CheckoutSplitResponseDishesErrorException
import com.fensaren.data.checkout.model.CheckoutHistoryModel
import com.fensaren.data.checkout.model.CheckoutOfflinePayResultModel
import com.fensaren.data.checkout.model.PayDeviceListItemModel
import com.fensaren.data.checkout.model.PollingStripePayResultModel
import com.fensaren.data.checkout.model.PreOfflineCheckout
import com.fensaren.data.checkout.model.StripeConnectionTokenModel
import com.fensaren.data.online_pay.model.PreCheckoutModel
import com.fensaren.data.order.exception.AlreadyPaidException
import com.fensaren.data.order.exception.NotSupportPaymentMethodException
import com.fensaren.data.order.exception.OrderAmountErrorException
import com.fensaren.data.order.exception.OrderStatusAbnormalException
import com.fensaren.data.order.exception.PaymentFailedException
import com.fensaren.module_data.R
import com.fensaren.project_common.net.CommonApiException
import com.fensaren.project_common.net.CommonServerException
import config.CurrencyConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Hilt provides one shared instance, and the only thing callers share through it is the injected
 * API clients.
 */
@Singleton
class CheckoutRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val checkoutApi: CheckoutApi,
    internal val ghlPayApi: PaymentApi,
) {
    /**
     * Refers to the same client as the private checkoutApi, so other code in this module can call
     * it directly and skip the Result mapping below.
     */
    internal val api: CheckoutApi get() = checkoutApi

    /**
     * Fails with CommonApiException both on a non-zero code and on a successful response with a
     * null or empty device_list, so a success result always holds at least one device.
     */
    suspend fun getPayDeviceList(
        shopId: String,
        platform: String,
        method: String,
        checkConnect: Boolean? = false
    ): Result<List<PayDeviceListItemModel>> {
        val response = withContext(Dispatchers.IO) {
            checkoutApi.getPayDeviceList(shopId, platform, method, checkConnect)
        }
        if (response.code != 0) {
            return Result.failure(CommonApiException())
        }
        val data = response.data
        val devices = data?.device_list
        // The null check on data also smart-casts it, which lets the mapping below read
        // data.is_need_cancel without a safe call.
        if (data == null || devices.isNullOrEmpty()) {
            return Result.failure(CommonApiException())
        }
        // is_need_cancel comes from the response as a whole and is copied onto every item.
        // platform and method are each device's own, while requestPlatform and requestMethod keep
        // the values that were requested.
        val items = devices.map {
            PayDeviceListItemModel(
                it.device_id,
                data.is_need_cancel,
                it.name,
                it.isConnect,
                it.isEnable,
                it.description,
                it.model,
                platform = it.platform,
                method = it.method,
                requestPlatform = platform,
                requestMethod = method
            )
        }
        return Result.success(items)
    }

    /**
     * Unlike getPayDeviceList, a missing payload is not an error here: code 0 with null data or
     * null items returns success(null), so callers must handle a null list.
     */
    suspend fun getCheckoutHistory(orderId: String, shopId: String): Result<List<CheckoutHistoryModel>?> {
        val response = withContext(Dispatchers.IO) {
            checkoutApi.getCheckoutHistory(orderId, shopId)
        }
        if (response.code != 0) {
            return Result.failure(CommonApiException())
        }
        return Result.success(response.data?.items)
    }

    suspend fun preOfflineCheckout(params: Map<String, Any?>): Result<PreOfflineCheckout> {
        val response = withContext(Dispatchers.IO) {
            checkoutApi.preOfflineCheckout(params)
        }

        // let only binds data. A response with code 0 but null data falls through to the when,
        // matches none of the listed codes and ends in the else branch as CommonApiException.
        return response.data.let { data ->
            if (response.code == 0 && data != null) {
                Result.success(data)
            } else {
                when (response.code) {
                    21011, 21012 -> {
                        // The server's reason text is passed on as the failure message, so it can
                        // be null when the server omits it.
                        Result.failure(PaymentFailedException(response.reason))
                    }

                    12036 -> {
                        Result.failure(AlreadyPaidException())
                    }

                    1014 -> {
                        // This code does not use the server's text; it shows the localized
                        // ongoing-transaction message from the module's string resources instead.
                        Result.failure(
                            PaymentFailedException(
                                StringUtils.getString(R.string.ongoing_transaction_tips)
                            )
                        )
                    }

                    12011 -> {
                        Result.failure(OrderAmountErrorException())
                    }

                    12009 -> {
                        Result.failure(OrderStatusAbnormalException())
                    }

                    -1 -> {
                        // The -1 code is kept apart as CommonServerException, so callers can tell
                        // it from an ordinary API error.
                        Result.failure(CommonServerException())
                    }

                    else -> {
                        Result.failure(CommonApiException())
                    }
                }
            }
        }
    }

    /**
     * The currency default is read from CurrencyConfig each time the method is called without an
     * explicit currency. Empty strings and nulls are the defaults for the optional channel,
     * method, account and device fields.
     */
    suspend fun offlinePayCheckout(
        accountNo: String = "",
        deviceId: String? = null,
        currency: String = CurrencyConfig.instance.currencyCode(),
        amount: Long,
        paymentId: String,
        paymentChannel: String = "",
        paymentMethod: String = "",
        innerCheckoutData: Map<String, Any>? = null,
        shopId: String
    ): Result<CheckoutOfflinePayResultModel> {
        val response = withContext(Dispatchers.IO) {
            // The arguments are passed by position in a different order from this method's
            // parameters, starting with amount and paymentId, so changing either signature means
            // checking this call by hand.
            ghlPayApi.offlinePayCheckout(
                amount,
                paymentId,
                paymentChannel,
                currency,
                shopId,
                accountNo,
                deviceId,
                paymentMethod,
                innerCheckoutData
            )
        }
        return response.data.let { data ->
            if (response.code == 0 && data != null) {
                Result.success(data)
            } else {
                when (response.code) {
                    21011, 21012 -> {
                        Result.failure(PaymentFailedException(response.reason))
                    }

                    21010 -> {
                        Result.failure(NotSupportPaymentMethodException())
                    }

                    12009 -> {
                        Result.failure(OrderStatusAbnormalException())
                    }

                    12018 -> {
                        // The error_dishes_items list is read from the payload of a failed
                        // response. If the server sent no data, the exception receives null.
                        Result.failure(
                            CheckoutSplitResponseDishesErrorException(
                                response.data?.error_dishes_items
                            )
                        )
                    }

                    else -> {
                        // The message joins msg and reason with a space. Kotlin string templates
                        // print a null value as "null", so a missing reason shows up as "...
                        // null".
                        Result.failure(
                            CommonApiException(
                                "${response.msg} ${response.reason}"
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Maps fewer codes than offlinePayCheckout: 12009 and 12018 are not handled here and end up as
     * a plain CommonApiException.
     */
    suspend fun queryOfflinePayCheckout(
        preCheckoutModel: PreCheckoutModel,
        paymentChannel: String,
        shopId: String
    ): Result<CheckoutOfflinePayResultModel> {
        val response = withContext(Dispatchers.IO) {
            checkoutApi.queryOfflinePayCheckout(preCheckoutModel, paymentChannel, shopId)
        }

        return response.data.let { data ->
            if (response.code == 0 && data != null) {
                Result.success(data)
            } else {
                when (response.code) {
                    21011, 21012 -> {
                        Result.failure(PaymentFailedException(response.reason))
                    }

                    21010 -> {
                        Result.failure(NotSupportPaymentMethodException())
                    }

                    else -> {
                        Result.failure(CommonApiException())
                    }
                }
            }
        }
    }

    /**
     * Only two outcomes: success when the code is 0 and a token payload is present, otherwise a
     * generic CommonApiException with no detail.
     */
    suspend fun getStripePayConnectionToken(shopId: String): Result<StripeConnectionTokenModel> {
        val response = withContext(Dispatchers.IO) {
            checkoutApi.getStripePayConnectionToken(shopId)
        }

        return response.data.let { data ->
            if (response.code == 0 && data != null) {
                Result.success(data)
            } else {
                Result.failure(CommonApiException())
            }
        }
    }

    /**
     * Each call makes a single request. Any repetition for polling is left to the caller, and a
     * non-zero code or an empty payload both give the same generic failure.
     */
    suspend fun pollingStripePayResult(
        preCheckoutId: String,
        shopId: String
    ): Result<PollingStripePayResultModel> {
        val response = withContext(Dispatchers.IO) {
            checkoutApi.pollingStripePayResult(
                preCheckoutId,
                shopId
            )
        }

        return response.data.let { data ->
            if (response.code == 0 && data != null) {
                Result.success(data)
            } else {
                Result.failure(CommonApiException())
            }
        }
    }


    /**
     * The response body is ignored. On success the Result carries the response code itself, which
     * can only be 0 in that branch.
     */
    suspend fun orderCheckoutLock(
        shopId: String,
        orderId: String,
        ecrId: String,
        payingInfo: String
    ): Result<Any> {
        val response = withContext(Dispatchers.IO) {
            checkoutApi.orderCheckoutLock(
                shopId,
                orderId,
                ecrId,
                payingInfo
            )
        }
        return if (response.code == 0) {
            Result.success(response.code)
        } else {
            // The failure message is built the same way as in offlinePayCheckout, so a missing msg
            // or reason appears as "null".
            Result.failure(CommonApiException("${response.msg} ${response.reason}"))
        }
    }

    /**
     * Mirrors orderCheckoutLock: success carries the code 0, and any other code fails with the
     * server's msg and reason joined by a space.
     */
    suspend fun orderCheckoutUnLock(
        shopId: String,
        orderId: String
    ): Result<Any> {
        val response = withContext(Dispatchers.IO) {
            checkoutApi.orderCheckoutUnLock(
                shopId,
                orderId
            )
        }
        return if (response.code == 0) {
            Result.success(response.code)
        } else {
            Result.failure(CommonApiException("${response.msg} ${response.reason}"))
        }
    }
}

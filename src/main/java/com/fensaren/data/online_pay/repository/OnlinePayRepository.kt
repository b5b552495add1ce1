/*
 * Sends the caller's checkout map to the online pay API's preCheckout request and returns the
 * answer as a Result holding the prepared checkout.
 */
package com.fensaren.data.online_pay.repository

import api.OnlinePayApi
import com.fensaren.data.call
import com.fensaren.data.online_pay.model.PreCheckoutModel
import com.fensaren.data.result
import javax.inject.Inject
import javax.inject.Singleton

/** Prepares checkouts on the backend before a payment is taken. */
@Singleton
class OnlinePayRepository @Inject constructor(private val onlinePayApi: OnlinePayApi) {

    suspend fun preCheckout(checkoutData: Map<String, Any>): Result<PreCheckoutModel> =
        call { onlinePayApi.preCheckout(checkoutData) }.result()
}

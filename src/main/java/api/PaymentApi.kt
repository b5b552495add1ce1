/*
 * Declares Retrofit calls for payments: record an offline checkout and poll a Stripe payment's
 * result. The offline checkout has two forms. One is an annotated endpoint that takes a
 * caller-built map. The other is a Kotlin overload that builds that map from named arguments with
 * snake_case keys and then calls the first.
 */
package api

import com.fensaren.data.checkout.model.CheckoutOfflinePayResultModel
import com.fensaren.data.checkout.model.PollingStripePayResultModel
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

@JvmSuppressWildcards
interface PaymentApi {
    /**
     * The endpoint that both offlinePayCheckout forms finally reach.
     */
    @POST("payment/offlinePayCheckout")
    suspend fun offlinePayCheckout(@Body params: Map<String, Any?>): BaseModel<CheckoutOfflinePayResultModel>

    /** A payment taken offline; sent as one body because inner_checkout_data is an object. */
    suspend fun offlinePayCheckout(
        amount: Long,
        paymentId: String,
        paymentChannel: String,
        currency: String,
        shopId: String,
        accountNo: String,
        deviceId: String?,
        paymentMethod: String,
        innerCheckoutData: Map<String, Any>?,
    ): BaseModel<CheckoutOfflinePayResultModel> = offlinePayCheckout(
        mapOf(
            "amount" to amount,
            "payment_id" to paymentId,
            "payment_channel" to paymentChannel,
            "currency" to currency,
            "shop_id" to shopId,
            "account_no" to accountNo,
            "device_id" to deviceId,
            "payment_method" to paymentMethod,
            "inner_checkout_data" to innerCheckoutData,
        )
    )

    /**
     * Polls by pre-checkout id and shop; CheckoutApi has a same-shaped call at
     * checkout/pollingStripePayResult.
     */
    @POST("payment/pollingStripePayResult")
    suspend fun pollingStripePayResult(
        @Query("pre_checkout_id") preCheckoutId: String,
        @Query("shop_id") shopId: String,
    ): BaseModel<PollingStripePayResultModel>
}

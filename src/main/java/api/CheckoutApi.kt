/*
 * Declares Retrofit calls for checkout: list payment devices, read an order's checkout history,
 * prepare and query offline checkouts, get a Stripe connection token, poll a Stripe result, and
 * lock or unlock an order while it is being paid. Lock and unlock each have two overloads on the
 * same path. One sends its values as query parameters and the other sends a map that the caller
 * builds as the body. Kotlin picks the overload from the argument types.
 */
package api

import com.fensaren.data.checkout.model.CheckoutHistoryModel
import com.fensaren.data.checkout.model.PayDeviceListModel
import com.fensaren.data.checkout.model.PollingStripePayResultModel
import com.fensaren.data.checkout.model.PreOfflineCheckout
import com.fensaren.data.checkout.model.StripeConnectionTokenModel
import com.fensaren.data.checkout.model.CheckoutOfflinePayResultModel
import com.fensaren.data.model.ItemListModel
import com.fensaren.data.online_pay.model.PreCheckoutModel
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

@JvmSuppressWildcards
interface CheckoutApi {
    /**
     * check_connect is nullable: Retrofit leaves a query parameter out of the URL when its value
     * is null, so passing null sends no check_connect at all.
     */
    @POST("checkout/getPayDeviceList")
    suspend fun getPayDeviceList(
        @Query("shop_id") shopId: String,
        @Query("platform") platform: String,
        @Query("method") method: String,
        @Query("check_connect") checkConnect: Boolean?,
    ): BaseModel<PayDeviceListModel>

    @POST("checkout/getCheckoutHistory")
    suspend fun getCheckoutHistory(
        @Query("order_id") orderId: String,
        @Query("shop_id") shopId: String,
    ): BaseModel<ItemListModel<CheckoutHistoryModel>>

    @POST("checkout/preOfflineCheckout")
    suspend fun preOfflineCheckout(@Body params: Map<String, Any?>): BaseModel<PreOfflineCheckout>

    /**
     * Mixes both forms: the PreCheckoutModel is serialized as the request body, while
     * payment_channel and shop_id go in the query.
     */
    @POST("checkout/queryOfflinePayCheckout")
    suspend fun queryOfflinePayCheckout(
        @Body preCheckoutModel: PreCheckoutModel,
        @Query("payment_channel") paymentChannel: String,
        @Query("shop_id") shopId: String,
    ): BaseModel<CheckoutOfflinePayResultModel>

    @POST("checkout/getStripePayConnectionToken")
    suspend fun getStripePayConnectionToken(
        @Query("shop_id") shopId: String,
    ): BaseModel<StripeConnectionTokenModel>

    /**
     * PaymentApi declares a call with the same shape at payment/pollingStripePayResult; the two
     * are different paths.
     */
    @POST("checkout/pollingStripePayResult")
    suspend fun pollingStripePayResult(
        @Query("pre_checkout_id") preCheckoutId: String,
        @Query("shop_id") shopId: String,
    ): BaseModel<PollingStripePayResultModel>

    /**
     * Same path as the Map overload below; this form puts shop, order, ECR id and paying info in
     * the URL query.
     */
    @POST("checkout/orderCheckoutLock")
    suspend fun orderCheckoutLock(
        @Query("shop_id") shopId: String,
        @Query("order_id") orderId: String,
        @Query("ecr_id") ecrId: String,
        @Query("paying_info") payingInfo: String,
    ): BaseModel<Any>

    @POST("checkout/orderCheckoutLock")
    suspend fun orderCheckoutLock(@Body params: Map<String, Any?>): BaseModel<Any>

    /**
     * Same path as the Map overload below; only shop_id and order_id are sent, as query
     * parameters.
     */
    @POST("checkout/orderCheckoutUnLock")
    suspend fun orderCheckoutUnLock(
        @Query("shop_id") shopId: String,
        @Query("order_id") orderId: String,
    ): BaseModel<Any>

    @POST("checkout/orderCheckoutUnLock")
    suspend fun orderCheckoutUnLock(@Body params: Map<String, Any?>): BaseModel<Any>
}

/*
 * Declares Retrofit POST calls for subscription payment, one to create a payment order and one to
 * report its success, each sending a map as the request body.
 */
package subscriptionapi

import com.fensaren.data.subscription.model.SubscriptionOrderModel
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.Body
import retrofit2.http.POST

@JvmSuppressWildcards
interface SubscriptionApi {
    @POST("subscription/createPay")
    suspend fun createPay(@Body params: Map<String, Any?>): BaseModel<SubscriptionOrderModel>

    @POST("subscription/notifyPaySuccess")
    suspend fun notifyPaySuccess(@Body params: Map<String, Any?>): BaseModel<Any?>
}

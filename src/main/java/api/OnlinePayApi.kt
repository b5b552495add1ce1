package api

import com.fensaren.data.online_pay.model.PreCheckoutModel
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.Body
import retrofit2.http.POST

@JvmSuppressWildcards
interface OnlinePayApi {
    /** Prepares the checkout of the bill in params; the answer says what to take. */
    @POST("onlinePay/preCheckout")
    suspend fun preCheckout(@Body params: Map<String, Any?>): BaseModel<PreCheckoutModel>
}

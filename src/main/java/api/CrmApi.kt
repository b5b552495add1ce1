/*
 * Declares Retrofit calls for customer records: read a coupon's detail, check whether a user
 * belongs to a shop, search for a member, and register a new one.
 */
package api

import com.fensaren.data.crm.model.CouponInfoModel
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

@JvmSuppressWildcards
interface CrmApi {
    @POST("crm/getCouponDetail")
    suspend fun getCouponDetail(
        @Query("coupon_id") couponId: String,
        @Query("shop_id") shopId: String,
    ): BaseModel<CouponInfoModel>

    /**
     * The data is untyped, so only the BaseModel wrapper tells the caller the outcome.
     */
    @POST("crm/checkUserBelongShop")
    suspend fun checkUserBelongShop(
        @Query("user_id") userId: String,
        @Query("shop_id") shopId: String,
    ): BaseModel<Any?>

    /** The member with this phone or email, or no data. */
    @POST("crm/searchCustomer")
    suspend fun searchCustomer(
        @Query("shop_id") shopId: String,
        @Query("keyword") keyword: String,
        @Query("is_phone") isPhone: Boolean,
        @Query("is_email") isEmail: Boolean,
    ): BaseModel<CustomerModel>

    /**
     * Sends the whole CustomerModel as the body and gets a CustomerModel back.
     */
    @POST("crm/registerCustomer")
    suspend fun registerCustomer(@Body customer: CustomerModel): BaseModel<CustomerModel>
}

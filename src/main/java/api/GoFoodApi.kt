/*
 * Declares GoFood calls: platform and shop open status, validation codes and token refresh, order
 * lists and detail, driver times, and marking an order ready, accepted or rejected. Return types
 * vary. Some calls use the backend's BaseModel wrapper, some use GoFood-specific models, and some
 * return a raw ResponseBody. The caller must parse a ResponseBody itself, and reading it consumes
 * it. Overloads of openStatus differ only in whether the env query is sent.
 */
package api

import com.fensaren.data.delivery.go_food.model.DeliveryPlatformStatusModel
import com.fensaren.data.delivery.go_food.model.GoFoodBaseModel
import com.fensaren.data.delivery.go_food.model.GoFoodCheckValidateModel
import com.fensaren.data.delivery.go_food.model.GoFoodValidateModel
import com.fensaren.data.delivery.go_food.model.MerchantConfigModel
import com.fensaren.data.delivery.go_food.model.OpenCloseModel
import com.fensaren.data.delivery.go_food.model.OpenStatusModel
import com.fensaren.data.delivery.go_food.model.OrderListPushModel
import com.fensaren.data.delivery.go_food.model.PreparedModel
import com.fensaren.data.delivery.go_food.model.RejectModel
import com.fensaren.data.delivery.go_food.model.RejectRequestModel
import com.fensaren.project_common.model.BaseModel
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

/** The backend's GoFood endpoints, and GoFood's own (raw answers, by URL). */
@JvmSuppressWildcards
interface GoFoodApi {
    @POST("goFood/deliveryPlatformStatus")
    suspend fun deliveryPlatformStatus(): BaseModel<DeliveryPlatformStatusModel>

    /**
     * Same model as deliveryPlatformStatus, but the caller supplies a token as a query parameter.
     */
    @POST("goFood/getDeliveryPlatformStatus")
    suspend fun getDeliveryPlatformStatus(@Query("token") token: String): BaseModel<DeliveryPlatformStatusModel>

    /**
     * With no env argument, the request carries no env query at all.
     */
    @POST("goFood/openStatus")
    suspend fun openStatus(): OpenStatusModel

    /**
     * ApiEnvironment.environment holds the environment name meant for these endpoints.
     */
    @POST("goFood/openStatus")
    suspend fun openStatus(@Query("env") env: String): OpenStatusModel

    /**
     * The body is a String-to-String map, so every value must already be text.
     */
    @POST("goFood/changeShopStatus")
    suspend fun changeShopStatus(@Query("env") env: String, @Body params: Map<String, String>): OpenCloseModel

    @POST("goFood/checkValidateCode")
    suspend fun checkValidateCode(@Body params: Map<String, Any?>): GoFoodCheckValidateModel<Any?>

    @POST("goFood/reSendValidateCode")
    suspend fun reSendValidateCode(@Body params: Map<String, Any?>): GoFoodBaseModel<GoFoodValidateModel>

    /**
     * Answers with the same GoFoodCheckValidateModel wrapper as checkValidateCode, typed Any
     * instead of Any?.
     */
    @POST("goFood/refreshToken")
    suspend fun refreshToken(@Body params: Map<String, Any?>): GoFoodCheckValidateModel<Any>

    @POST("goFood/merchantConfig")
    suspend fun merchantConfig(): MerchantConfigModel

    @POST("goFood/querySyncOrderList")
    suspend fun querySyncOrderList(@Body params: Map<String, Any?>): BaseModel<OrderListPushModel>

    @POST("goFood/getOrderList")
    suspend fun getOrderList(@Body params: Map<String, Any?>): BaseModel<OrderListPushModel>

    @GET
    suspend fun orderListRequest(@Url url: String): ResponseBody

    /**
     * Works the same way as orderListRequest: the URL is chosen per call and the raw body is
     * returned unparsed.
     */
    @GET
    suspend fun getOrderListByUrl(@Url url: String): ResponseBody

    @POST("goFood/orderListPush")
    suspend fun orderListPush(@Body params: Map<String, Any?>): BaseModel<OrderListPushModel>

    @POST("goFood/pushOrderList")
    suspend fun pushOrderList(@Body params: Map<String, Any?>): BaseModel<OrderListPushModel>

    /**
     * A POST that returns the raw body, so the caller parses the order detail itself.
     */
    @POST("goFood/orderDetailRequest")
    suspend fun orderDetailRequest(@Query("order_id") orderId: String): ResponseBody

    @POST("goFood/orderDetailList")
    suspend fun orderDetailList(@Query("order_id") orderId: String): ResponseBody

    @POST("goFood/orderDetailPush")
    suspend fun orderDetailPush(@Body params: Map<String, Any?>): BaseModel<Any>

    @POST("goFood/orderDetailAndPush")
    suspend fun orderDetailAndPush(@Body params: Map<String, Any?>): BaseModel<Any>

    /**
     * driverTimeRequest and driverTimeOrderList return raw bodies, while driverTimePush and
     * pushDriverTime return the BaseModel wrapper.
     */
    @POST("goFood/driverTimeRequest")
    suspend fun driverTimeRequest(@Body params: Map<String, Any?>): ResponseBody

    @POST("goFood/driverTimeOrderList")
    suspend fun driverTimeOrderList(@Body params: Map<String, Any?>): ResponseBody

    @POST("goFood/driverTimePush")
    suspend fun driverTimePush(@Body params: Map<String, Any?>): BaseModel<Any>

    @POST("goFood/pushDriverTime")
    suspend fun pushDriverTime(@Body params: Map<String, Any?>): BaseModel<Any>

    /**
     * The order id goes in the query and the body is a String-to-String map; the answer is a
     * PreparedModel, with no BaseModel wrapper.
     */
    @POST("goFood/deliveryReady")
    suspend fun deliveryReady(@Query("order_id") orderId: String, @Body body: Map<String, String>): PreparedModel

    @POST("goFood/pickupReady")
    suspend fun pickupReady(@Query("order_id") orderId: String, @Body body: Map<String, String>): PreparedModel

    @POST("goFood/acceptOrder")
    suspend fun acceptOrder(@Query("order_id") orderId: String): BaseModel<Any?>

    /**
     * RejectOrderBlock reaches this method through GoFoodRepository.goFoodApi; the
     * RejectRequestModel is serialized as the body.
     */
    @POST("goFood/rejectOrder")
    suspend fun rejectOrder(@Query("order_id") orderId: String, @Body params: RejectRequestModel): RejectModel
}

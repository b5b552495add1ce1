package api

import com.fensaren.data.model.ItemListModel
import com.fensaren.data.order.model.OnlineOrderItemModel
import com.fensaren.data.order.model.OrderItemModel
import com.fensaren.data.order.model.confirm.OrderCreateResultModel
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.data.order.model.detail.PhoneSubOrderDetailModel
import com.fensaren.data.order.model.detail_v2.OpenPriceListModel
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

@JvmSuppressWildcards
interface OrderApi {
    @POST("order/cancelOrder")
    suspend fun cancelOrder(@Body params: Map<String, Any?>): BaseModel<Any?>

    @POST("order/getOrderDetail")
    suspend fun getOrderDetail(
        @Query("order_id") orderId: String,
        @Query("shop_id") shopId: String,
    ): BaseModel<PhoneParentOrderDetailModel>

    @POST("order/fetchOrderDetail")
    suspend fun fetchOrderDetail(
        @Query("order_id") orderId: String,
        @Query("shop_id") shopId: String,
        @Query("is_delivery") isDelivery: Boolean,
    ): BaseModel<OrderDetailModel>

    @POST("order/getOpenPriceList")
    suspend fun getOpenPriceList(
        @Query("shop_id") shopId: String,
        @Query("order_id") orderId: String,
    ): BaseModel<ItemListModel<OpenPriceListModel>>

    @POST("order/updateDishesOpenPrice")
    suspend fun updateDishesOpenPrice(@Body params: Map<String, Any?>): BaseModel<Any?>

    /** One page of the shop's orders, filtered by status, order_type, payment_method and keyword. */
    @POST("order/getOrderList")
    suspend fun getOrderList(@Body params: Map<String, Any?>): BaseModel<ItemListModel<OrderItemModel>>

    /** One page of the shop's online orders, filtered by delivery_status, delivery_method and keyword. */
    @POST("order/getOnlineOrderList")
    suspend fun getOnlineOrderList(@Body params: Map<String, Any?>): BaseModel<ItemListModel<OnlineOrderItemModel>>

    /** A new order (or a new round of the table's open order): shop_id, table_id, order_type, remark, dishes. */
    @POST("order/createOrder")
    suspend fun createOrder(@Body params: Map<String, Any?>): BaseModel<OrderCreateResultModel>

    @POST("order/refundOrder")
    suspend fun refundOrder(@Body params: Map<String, Any?>): BaseModel<Any?>

    @POST("order/getSubOrderDetail")
    suspend fun getSubOrderDetail(
        @Query("sub_order_id") subOrderId: String,
        @Query("shop_id") shopId: String,
    ): BaseModel<PhoneSubOrderDetailModel>

    /** Confirms a sub-order placed by a guest, or cancels it (status "CONFIRMED" or "CANCELLED"). */
    @POST("order/updateSubOrderStatus")
    suspend fun updateSubOrderStatus(@Body params: Map<String, Any?>): BaseModel<Any?>
}

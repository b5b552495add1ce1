package com.fensaren.data.order.repository

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import api.OrderApi
import com.fensaren.data.call
import com.fensaren.data.done
import com.fensaren.data.model.ItemListModel
import com.fensaren.data.order.data_source.OrderListPagingSource
import com.fensaren.data.order.model.OnlineOrderItemModel
import com.fensaren.data.order.model.OrderItemModel
import com.fensaren.data.order.exception.DishesSoldOutException
import com.fensaren.data.order.model.confirm.OrderCreateResultModel
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.data.order.model.detail.PhoneSubOrderDetailModel
import com.fensaren.data.order.model.detail_v2.OpenPriceListModel
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.result
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

/** Order details, cancelling and open prices. A failure is Result.failure(CommonApiException). */
@Singleton
class OrderRepository @Inject constructor(private val orderApi: OrderApi) {

    suspend fun cancelOrder(shopId: String, orderId: String, cancelReason: String, remark: String): Result<Unit> =
        call {
            orderApi.cancelOrder(
                mapOf("shop_id" to shopId, "order_id" to orderId, "cancel_reason" to cancelReason, "remark" to remark)
            )
        }.done()

    /** Refunds a paid order's payments; [refundMethod] is the channel the money goes back through. */
    suspend fun refundOrder(shopId: String, orderId: String, reason: String, remark: String, refundMethod: String): Result<Unit> =
        call {
            orderApi.refundOrder(
                mapOf("shop_id" to shopId, "order_id" to orderId, "reason" to reason, "remark" to remark, "refund_method" to refundMethod)
            )
        }.done()

    suspend fun getSubOrderDetail(subOrderId: String, shopId: String): Result<PhoneSubOrderDetailModel> =
        call { orderApi.getSubOrderDetail(subOrderId, shopId) }.result()

    suspend fun updateSubOrderStatus(shopId: String, subOrderId: String, status: String): Result<Unit> =
        call { orderApi.updateSubOrderStatus(mapOf("shop_id" to shopId, "sub_order_id" to subOrderId, "status" to status)) }.done()

    suspend fun getOrderDetail(orderId: String, shopId: String): Result<PhoneParentOrderDetailModel> =
        call { orderApi.getOrderDetail(orderId, shopId) }.result()

    /** The order as the phone's own receipt template prints it. */
    suspend fun fetchOrderDetail(orderId: String, shopId: String, isDelivery: Boolean): Result<OrderDetailModel> =
        call { orderApi.fetchOrderDetail(orderId, shopId, isDelivery) }.result()

    suspend fun getOpenPriceList(shopId: String, orderId: String): Result<ItemListModel<OpenPriceListModel>> =
        call { orderApi.getOpenPriceList(shopId, orderId) }.result()

    /** Sets an open-price dish's price (cents) and, for dishes sold by weight, its weight. */
    suspend fun updateDishesOpenPrice(
        dishId: String,
        price: Long?,
        weight: Double?,
        orderId: String,
        shopId: String,
    ): Result<Unit> = call {
        orderApi.updateDishesOpenPrice(
            mapOf("dish_id" to dishId, "price" to price, "weight" to weight, "order_id" to orderId, "shop_id" to shopId)
        )
    }.done()

    /** The shop's orders, 20 a page, as [params] filter them (shop_id, status, order_type, payment_method, keyword). */
    fun getOrderList(params: Map<String, Any?>): Flow<PagingData<OrderItemModel>> =
        Pager(PagingConfig(pageSize = 20)) { OrderListPagingSource(params, 20, orderApi::getOrderList) }.flow

    /** The shop's online orders, 20 a page (shop_id, delivery_status, delivery_method, keyword). */
    fun getOnlineOrderList(params: Map<String, Any?>): Flow<PagingData<OnlineOrderItemModel>> =
        Pager(PagingConfig(pageSize = 20)) { OrderListPagingSource(params, 20, orderApi::getOnlineOrderList) }.flow

    /** Places [params] as an order; sold-out dishes (code 12018) fail with DishesSoldOutException. */
    suspend fun createOrder(params: Map<String, Any?>): Result<OrderCreateResultModel> {
        val answer = call { orderApi.createOrder(params) }
        val soldOut = answer.data?.error_dishes_items.orEmpty().map { it.id }
        return answer.result { code -> if (code == 12018) DishesSoldOutException(soldOut) else null }
    }
}

/*
 * Fetches raw order data from the GoFood platform through GoFoodApi and forwards it, as text, to
 * push endpoints keyed by shop id. Order lists are read page by page. Each listed order's detail
 * is fetched and pushed, and ongoing orders also get driver times pushed. Status calls wrap their
 * responses in Result, turning a null or unsuccessful response into a CommonApiException failure.
 * Per-order work runs inside withContext(Dispatchers.IO), one order after another.
 */
package com.fensaren.data.delivery.go_food

import api.ApiEnvironment
import api.GoFoodApi
import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.data.delivery.common.net.request
import com.fensaren.data.delivery.go_food.model.DeliveryPlatformStatusModel
import com.fensaren.data.delivery.go_food.model.OpenStatusModel
import com.fensaren.data.delivery.go_food.model.OrderType
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.CommonApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import repository.DeliveryRepository
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class GoFoodRepository @Inject constructor(
    internal val goFoodApi: GoFoodApi
): DeliveryRepository {
    override fun getPlatform(): Platform = Platform.gofood

    /**
     * Only code 0 counts as success; a null response or any other code becomes a failure.
     */
    suspend fun getDeliveryPlatformStatus(): Result<BaseModel<DeliveryPlatformStatusModel>> = request { goFoodApi.deliveryPlatformStatus() }?.takeIf { it.code == 0 }?.let {
        Result.success(it)
    } ?: Result.failure(CommonApiException())

    suspend fun openStatus(): Result<OpenStatusModel> = request { goFoodApi.openStatus() }?.takeIf { it.success() }?.let {
        Result.success(it)
    } ?: Result.failure(CommonApiException())

    suspend fun querySyncOrderList(shopId: String) {
        // Entries without an order_id are skipped by return@withContext, and each remaining order
        // finishes before the next starts, because withContext suspends until its block completes.
        request { goFoodApi.querySyncOrderList(mapOf("shop_id" to shopId, "third_party_store_id" to ApiEnvironment.getRestaurantId())) }?.data?.order_id_list?.forEach {
            withContext(Dispatchers.IO) {
                requestOrderDetailAndPush(shopId, it.version, it.order_id ?: return@withContext)
            }
        }
    }

    suspend fun requestAndPushOrderList(
        shopId: String,
        url: String? = null,
        orderType: OrderType,
        limit: Int = 10,
        page: Int = 1,
    ) {
        // A given url (a next_page link) replaces the built query, so limit and page shape only
        // the first request; for example, ONGOING with the defaults asks for limit=10&page=1.
        val target = url ?: "mocha/v3/orders?restaurant_id=${ApiEnvironment.getRestaurantId()}&status=${orderType.value}&limit=${limit}&page=${page}"
        // Read the body from a copy of the buffer so the source itself stays unconsumed
        val string = request { goFoodApi.orderListRequest(target) }?.use {
            val source = it.source()
            // Buffers the entire body first so the clone below holds all of it, not just the first
            // chunk.
            source.request(Long.MAX_VALUE)
            source.buffer.clone().readString(Charsets.UTF_8)
        } ?: ""
        // An empty or missing body stops here, so nothing is pushed and no further pages are
        // followed.
        if (string.isEmpty()) return
        val orderList = request { goFoodApi.orderListPush(mapOf("shop_id" to shopId, "origin_data" to string)) }
        orderList?.data?.req_order_list?.forEach { req_order_dataModel ->
            withContext(Dispatchers.IO) {
                requestOrderDetailAndPush(shopId, req_order_dataModel.version, req_order_dataModel.order_id ?: return@withContext)
            }
        }

        // Driver times are pushed only for ongoing orders, and only after every detail on this
        // page has been pushed.
        if (orderType == OrderType.ONGOING) {
            orderList?.data?.req_order_list?.forEach { orderId ->
                withContext(Dispatchers.IO) {
                    requestDriverTimeAndPush(shopId, orderId.order_id ?: return@withContext)
                }
            }
        }

        val nextPage = orderList?.data?.next_page

        // Follow the next page with the default limit and page
        nextPage?.let {
            if (it.isNotEmpty()) {
                // Recursion continues until next_page is null or empty, and each page adds one
                // call level.
                requestAndPushOrderList(shopId, url = nextPage, orderType = orderType)
            }
        }
    }

    suspend fun requestDriverTimeAndPush(shopId: String, orderId: String) {
        // The orderNumbers value carries a single order id per call.
        request { goFoodApi.driverTimeRequest(mapOf("orderNumbers" to orderId)) }?.use {
            val source = it.source()
            source.request(Long.MAX_VALUE)
            source.buffer.clone().readString(Charsets.UTF_8)
        }?.takeIf { it.isNotEmpty() }?.let {
            request { goFoodApi.driverTimePush(mapOf("shop_id" to shopId, "origin_data" to it)) }
        }
    }

    suspend fun requestOrderDetailAndPush(
        shopId: String,
        version: Int,
        orderId: String,
        force: Boolean = false,
    ) {
        // The version is passed through unchanged from the list entry, and force is false unless a
        // caller sets it.
        request { goFoodApi.orderDetailRequest(orderId) }?.use {
            val source = it.source()
            source.request(Long.MAX_VALUE)
            source.buffer.clone().readString(Charsets.UTF_8)
        }?.takeIf { it.isNotEmpty() }?.let {
            request { goFoodApi.orderDetailPush(mapOf(
                "shop_id" to shopId,
                "platform_order_id" to orderId,
                "origin_data" to it,
                "version" to version,
                "force" to force,
            )) }
        }
    }
}

package com.fensaren.data.delivery.go_food.model

import com.fensaren.data.delivery.common.net.model.DeliveryPushOrderIdModel
import com.google.gson.annotations.SerializedName

/** GoFood order list statuses. */
enum class OrderType(val value: String) {
    ONGOING("ONGOING"),
}

/** The backend's answer to pushed GoFood orders: which to push in detail, and the next page. */
data class OrderListPushModel(
    val order_id_list: List<DeliveryPushOrderIdModel>? = null,
    val req_order_list: List<DeliveryPushOrderIdModel>? = null,
    val next_page: String? = null,
)

/** Whether the shop's GoFood link works. */
data class DeliveryPlatformStatusModel(
    val status: String? = null,
)

/** GoFood's own answer envelope. */
data class GoFoodBaseModel<T>(
    @SerializedName("success") val isSuccess: Boolean? = null,
    val data: T? = null,
)

data class GoFoodCheckValidateModel<T>(
    @SerializedName("success") val isSuccess: Boolean? = null,
    val data: T? = null,
)

class GoFoodValidateModel

/** Whether the GoFood outlet is open. */
data class OpenStatusModel(
    @SerializedName("success") val isSuccess: Boolean? = null,
) {
    fun success(): Boolean = isSuccess == true
}

class OpenCloseModel

class MerchantConfigModel

class PreparedModel

class RejectModel

/** Why an order is rejected. */
data class RejectRequestModel(
    val reason_code: String? = null,
    val reason: String? = null,
)

package com.fensaren.data.checkout.model

/** A dish that made a payment fail (code 12018). */
data class ErrorDishesItemsModel(
    val id: String = "",
    val spu_name: String = "",
)

/** A past payment of an order. */
data class CheckoutHistoryModel(
    val checkout_record_id: String? = null,
    val amount: Long? = null,
    val payment_channel: String? = null,
    val payment_time: Long? = null,
)

data class CheckoutRecordList(
    val checkout_record_id: String? = null,
    val amount: Long? = null,
    val payment_channel: String? = null,
)

data class FoodBackRecordModel(
    val total: Int? = null,
)

/** The backend's record of an offline payment taken on a terminal. */
data class PreOfflineCheckout(
    val payment_record_id: String? = null,
    val is_order_closed: Boolean? = null,
)

/** status is "PAID_FINISH", "PAID_FAIL" or still pending. */
data class PollingStripePayResultModel(
    val status: String? = null,
)

/** payment_type "destination" pays the connected account_id less the application fee. */
data class StripeConnectionTokenModel(
    val secret: String? = null,
    val account_id: String? = null,
    val payment_type: String? = null,
    val application_fee_info: ApplicationFeeInfoModel? = null,
)

data class ApplicationFeeInfoModel(
    val rate: Double? = null,
    val fixed_amount: Long? = null,
)

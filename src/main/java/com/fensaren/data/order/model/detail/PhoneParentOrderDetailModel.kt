/*
 * Models the parent order detail answer: the order carries its fare, payment, flags, sub-orders,
 * table, employee, times and third-party payments. getPaymentInfo picks the online or offline
 * payment details from payment_method, and those details hold the pay records and the fees and
 * taxes split into unpaid and paid parts.
 */
package com.fensaren.data.order.model.detail

import com.google.gson.annotations.SerializedName

/**
 * A parent order with its sub-orders; status is "UNPAID", "PAID", ... and paying_info holds the
 * ECR payment still running on it.
 */
data class PhoneParentOrderDetailModel(
    val id: String? = null,
    val status: String? = null,
    val type: String? = null,
    val fare: Fare? = null,
    val payment: OrderPaymentModel? = null,
    val flag: OrderFlagModel? = null,
    val sub_order_list: List<PhoneSubOrderDetailModel>? = null,
    val table: TableInfo? = null,
    val employee: OrderEmployeeModel? = null,
    val pick_up_code: String? = null,
    val times: OrderTimesModel? = null,
    val third_party_payment_info_list: List<ThirdPartyPaymentInfoModel>? = null,
    @SerializedName("paying_info") val payingInfo: String? = null,
    val remark: String? = null,
)

/** payment_method "online" pays through online_payment, anything else offline_payment. */
data class OrderPaymentModel(
    val payment_method: String? = null,
    val online_payment: OnAndOfflinePayment? = null,
    val offline_payment: OnAndOfflinePayment? = null,
)

/**
 * Only the exact string "online" selects online_payment; null, another case or any other value
 * falls back to offline_payment, which may itself be null.
 */
fun OrderPaymentModel.getPaymentInfo(): OnAndOfflinePayment? =
    if (payment_method == "online") online_payment else offline_payment

/**
 * The payable amount and the payments made so far, with the service fee and dish taxes split into
 * unpaid and paid parts, plus the unpaid package fee.
 */
data class OnAndOfflinePayment(
    val payable_amount: Long? = null,
    val pay_records: List<PayRecordModel>? = null,
    val unpaid_package_fee: Long? = null,
    val unpaid_service_fee: ServiceFeeModel? = null,
    val unpaid_dishes_taxes: List<DishesTaxModel>? = null,
    val paid_service_fee: ServiceFeeModel? = null,
    val paid_dishes_taxes: List<DishesTaxModel>? = null,
    val coupon_total: Long? = null,
    val round_down_amount: Long? = null,
)

/**
 * One payment taken on the order, with its channel, sub-channel, form and pay_at time.
 */
data class PayRecordModel(
    val amount: Long? = null,
    val pay_channel: String? = null,
    val pay_sub_channel: String? = null,
    val payment_form: String? = null,
    val pay_at: Long? = null,
)

data class OrderFlagModel(
    val is_split_checkout: Boolean? = null,
)

data class OrderEmployeeModel(
    val remark: String? = null,
)

data class OrderTimesModel(
    val create_at: Long? = null,
)

data class ThirdPartyPaymentInfoModel(
    val platform: String? = null,
    val pay_sub_channel: String? = null,
    val payment_form: String? = null,
    val pay_amount: Long? = null,
    val deduction_channel: String? = null,
    val payment_id: String? = null,
    val pay_at: Long? = null,
)

/**
 * The table the order sits at, with its group name and people_num guests.
 */
data class TableInfo(
    val table_id: String? = null,
    val table_code: String? = null,
    val group_name: String? = null,
    val table_num: String? = null,
    val people_num: Int? = null,
)

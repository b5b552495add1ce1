/*
 * Models the order detail answer in the shape receipt printing reads: ids and times, fare totals
 * and taxes, sub-orders with their dishes, specs and extras, and the payment amounts per channel.
 * paymentInfo picks online or offline payment from payment_method. SerializedName maps the
 * answer's snake_case keys onto camelCase properties.
 */
package com.fensaren.data.order.model.detail_v2

import com.fensaren.data.checkout.model.AdditionalCostsList
import com.fensaren.data.order.model.detail.OrderTimesModel
import com.google.gson.annotations.SerializedName

/** An order as the receipt printer reads it (the same answer as the order detail). */
data class OrderDetailModel(
    @SerializedName("id") val orderId: String = "",
    @SerializedName("type") val orderType: String = "",
    @SerializedName("pick_up_code") val pickUpCode: String? = null,
    val times: OrderTimesModel = OrderTimesModel(),
    val fare: OrderDetailFareModel = OrderDetailFareModel(),
    @SerializedName("sub_order_list") val subOrders: List<SubOrderModel>? = null,
    val payment: OrderDetailPaymentModel? = null,
)

/**
 * The fare totals the receipt prints; unlike Fare, service_fee here is a plain amount rather than
 * an object.
 */
data class OrderDetailFareModel(
    val additional_costs: List<AdditionalCostsList>? = null,
    val dishes_total: Long = 0,
    val order_total: Long = 0,
    val package_fee: Long? = null,
    val service_fee: Long? = null,
    val dishes_taxes: List<TaxModel>? = null,
)

/**
 * A tax line, also used as the tax of ServiceFeeModel.
 */
data class TaxModel(
    val name: String? = null,
    val rate: String? = null,
    val amount: Long? = null,
)

data class SubOrderModel(
    @SerializedName("dishes_item_info") val dishesItems: DishesItemsModel = DishesItemsModel(),
    val remark: String? = null,
)

data class DishesItemsModel(
    val items: List<DishesItem>? = null,
)

/**
 * A printed dish with its quantity, name, remark, price, spec and extras; getsSpecOptionsName
 * builds its label from the spec and extra names.
 */
data class DishesItem(
    val id: String = "",
    val quantity: Int = 0,
    @SerializedName("spu_name") val spuName: String = "",
    val remark: String? = null,
    val fare: DishesItemFareModel? = null,
    val spec: DishesItemSpecModel = DishesItemSpecModel(),
    @SerializedName("extra_option_list") val extraOptions: List<DishesItemExtraModel>? = null,
    @SerializedName("extra_needing_list") val extraNeedings: List<DishesItemExtraModel>? = null,
)

data class DishesItemFareModel(
    val sale_price: Long? = null,
)

data class DishesItemSpecModel(
    val name: String = "",
)

data class DishesItemExtraModel(
    val name: String = "",
    val values: List<DishesItemExtraValueModel> = emptyList(),
)

data class DishesItemExtraValueModel(
    val name: String = "",
    val quantity: Int = 0,
    val sale_price: Long = 0,
)

/** payment_method "online" pays through online_payment, anything else offline_payment. */
data class OrderDetailPaymentModel(
    val payment_method: String? = null,
    val online_payment: PaymentInfoModel? = null,
    val offline_payment: PaymentInfoModel? = null,
)

/**
 * Follows the same rule as getPaymentInfo: only "online" selects online_payment, and anything else
 * selects offline_payment.
 */
val OrderDetailPaymentModel.paymentInfo: PaymentInfoModel?
    get() = if (payment_method == "online") online_payment else offline_payment

data class PaymentInfoModel(
    val pay_amount_infos: List<PayAmountInfoModel>? = null,
)

/**
 * One paid amount with the channel, sub-channel and form it was paid by.
 */
data class PayAmountInfoModel(
    val amount: Long = 0,
    val pay_channel: String? = null,
    val pay_sub_channel: String? = null,
    val payment_form: String? = null,
)

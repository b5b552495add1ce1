package com.fensaren.data.report.model

/** In-store orders completed in the period: sales lines and, per shop, the takings. */
data class InStoreCompletedOrderSummary(
    val sales_details: InStoreSalesDetailsModel = InStoreSalesDetailsModel(),
    val store_details: List<StoreDetailModel>? = null,
)

data class InStoreSalesDetailsModel(
    val product_sales_total: Long = 0,
    val extra_needing_sales_total: Long = 0,
    val special_discount_list: List<ReportAmountItemModel>? = null,
    val discount_total: Long = 0,
    val dishes_taxes: List<ReportTaxItemModel>? = null,
    val service_fee_total: Long = 0,
    val additional_costs_total_list: List<ReportAmountItemModel>? = null,
    val package_fee_total: Long = 0,
    val temporary_charge_total: Long = 0,
    val coupon_total: Long? = null,
    val round_down_total: Long = 0,
    val net_sales_amount: Long? = null,
)

data class StoreDetailModel(
    val shop_name: String = "",
    val paid_quantity: Int = 0,
    val paid_amount: Long = 0,
    val refunded_quantity: Int = 0,
    val refunded_amount: Long = 0,
    val net_sales_amount: Long = 0,
)

data class ReportAmountItemModel(
    val name: String = "",
    val amount: Long = 0,
)

data class ReportTaxItemModel(
    val name: String? = null,
    val amount: Long? = null,
)

/** Online orders completed in the period. */
data class OnlineCompletedOrderSummary(
    val sales_details: OnlineSalesDetailsModel = OnlineSalesDetailsModel(),
    val store_details: List<StoreDetailModel>? = null,
)

data class OnlineSalesDetailsModel(
    val product_sales_total: Long = 0,
    val coupon_total: Long = 0,
    val dishes_taxes: List<ReportTaxItemModel>? = null,
    val service_fee: Long = 0,
    val extra_fee_list: List<ReportTaxItemModel>? = null,
    val package_fee: Long = 0,
    val delivery_fee: Long = 0,
)

/** In-store orders still open in the period. */
data class InStoreOngoingSummary(
    val unpaid_amount: Long = 0,
    val unpaid_order_quantity: Int = 0,
    val split_paid_amount: Long = 0,
)

/** Online orders still open in the period. */
data class OnlineOngoingSummary(
    val unpaid_amount: Long = 0,
    val unpaid_order_quantity: Int = 0,
)

/** In-store orders of the period by order type. */
data class InStoreOrderDetailModel(
    val order_quantity: Int = 0,
    val order_amount: Long = 0,
)

/** When the shops' report day starts ("HH:mm"). */
data class ShopReportSettingModel(
    val cycle_time: String? = null,
)

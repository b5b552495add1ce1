package com.fensaren.data.report.model

/** A product's sales in the period, split by its attributes (specs and extras). */
data class DishDetailReportModel(
    val total_sales_amount: Long? = null,
    val total_sales_quantity: Int? = null,
    val attribute_details: List<AttributeDetailModel>? = null,
)

data class AttributeDetailModel(
    val name: String? = null,
    val sales_quantity: Int? = null,
    val sales_amount: Long? = null,
    val sales_quantity_rate: Double? = null,
)

/** A dish category's sales; rates are fractions of 1. */
data class DishCategoryModel(
    val category_id: String? = null,
    val name: String? = null,
    val sales_quantity: Int? = null,
    val sales_quantity_rate: Double? = null,
    val sales_amount: Long? = null,
    val sales_amount_rate: Double? = null,
)

/** A product's (or category's) sales; rates are fractions of 1. */
data class ProductModel(
    val id: String? = null,
    val name: String? = null,
    val sales_quantity: Int? = null,
    val sales_quantity_rate: Double? = null,
    val sales_amount: Long? = null,
    val sales_amount_rate: Double? = null,
)

data class TopDishDetailReportModel(
    val products: List<ProductModel>? = null,
)

data class TopDishCategoryReportModel(
    val categories: List<DishCategoryModel> = emptyList(),
)

data class TopDishReportModel(
    val products: List<ProductModel>? = null,
)

/** Orders per hour (time_type "hour") or per day of the period. */
data class ShopOrderDetailReportModel(
    val time_type: String? = null,
    val items: MutableList<ShopOrderDetailItemModel>? = null,
)

data class ShopOrderDetailItemModel(
    val time_stamp: Long? = null,
    val order_quantity: Int? = null,
    val order_amount: Long? = null,
    val per_amount: Long? = null,
    val discount_order_quantity: Int? = null,
    val discount_sales_amount: Long? = null,
)

/** Orders by type (order_type) and trade type (type: online or in-store). */
data class OrderReportByDimensionTypeModel(
    val items: List<OrderDoughnutChartModel>? = null,
)

data class OrderDoughnutChartModel(
    val order_type: String? = null,
    val type: String? = null,
    val order_quantity: Int? = null,
    val valid_order_quantity: Int? = null,
    val order_amount: Long? = null,
    val ratio: Double? = null,
)

/** Payments of the period for the printed report. */
class PaymentReportModel

/** The shop's order summary for the printed report. */
class ShopOrderReportModel

/** Cancellations, refunds and other special operations of the period. */
data class SpecialOperationReportModel(
    val items: List<SpecialOperationReportItemModel>? = null,
)

class SpecialOperationReportItemModel

/** The reports chosen for printing, by report type. */
data class ReportPrintDataModel(
    val in_store_completed_orders_summary: InStoreCompletedOrderSummary? = null,
    val online_completed_orders_summary: OnlineCompletedOrderSummary? = null,
)

/*
 * Defines the two trade-type strings that sort report rows into online or in-store, plus a fixed
 * mock report of ten order-type rows whose type field uses those same two strings.
 * createDimensionTypesMock passes the mock text and the OrderDoughnutChartModel class to h.d and
 * returns that call's result. The mock's type values are written as literals and do not reference
 * the constants, so editing a constant leaves the mock unchanged. Every quantity and amount in the
 * mock is zero, and only ratio varies, falling from 0.3 to 0.017.
 */
package com.fensaren.data.report.model

import com.blankj.utilcode.util.GsonUtils

/** 线上订单为online，线下订单为in-store **/
const val order_report_trade_type_online = "online"
/**
 * In the mock, in-store is both a type and one row's order_type. The mock ratios sum to 1.0: the
 * online rows give 0.3+0.22+0.06+0.04+0.025+0.018+0.017=0.68, and the in-store rows give
 * 0.14+0.1+0.08=0.32.
 */
const val order_report_trade_type_in_store = "in-store"

// 模拟数据
val mock = """[
        {
            "order_type": "grabfood",
            "type": "online",
            "order_quantity": 0,
            "valid_order_quantity": 0,
            "order_amount": 0,
            "ratio": 0.3
        },
        {
            "order_type": "orderpin",
            "type": "online",
            "order_quantity": 0,
            "valid_order_quantity": 0,
            "order_amount": 0,
            "ratio": 0.22
        },
        {
            "order_type": "in-store",
            "type": "in-store",
            "order_quantity": 0,
            "valid_order_quantity": 0,
            "order_amount": 0,
            "ratio": 0.14
        },
        {
            "order_type": "take-away",
            "type": "in-store",
            "order_quantity": 0,
            "valid_order_quantity": 0,
            "order_amount": 0,
            "ratio": 0.1
        },
        {
            "order_type": "merchant-delivered",
            "type": "in-store",
            "order_quantity": 0,
            "valid_order_quantity": 0,
            "order_amount": 0,
            "ratio": 0.08
        },
        {
            "order_type": "getir",
            "type": "online",
            "order_quantity": 0,
            "valid_order_quantity": 0,
            "order_amount": 0,
            "ratio": 0.06
        },
        {
            "order_type": "trendyol",
            "type": "online",
            "order_quantity": 0,
            "valid_order_quantity": 0,
            "order_amount": 0,
            "ratio": 0.04
        },
        {
            "order_type": "shopeefood",
            "type": "online",
            "order_quantity": 0,
            "valid_order_quantity": 0,
            "order_amount": 0,
            "ratio": 0.025
        },
        {
            "order_type": "gofood",
            "type": "online",
            "order_quantity": 0,
            "valid_order_quantity": 0,
            "order_amount": 0,
            "ratio": 0.018
        },
        {
            "order_type": "self_delivery",
            "type": "online",
            "order_quantity": 0,
            "valid_order_quantity": 0,
            "order_amount": 0,
            "ratio": 0.017
        }
    ]"""

// 模拟数据
fun createDimensionTypesMock() = GsonUtils.fromJson(
    mock,
    OrderDoughnutChartModel::class.java
)

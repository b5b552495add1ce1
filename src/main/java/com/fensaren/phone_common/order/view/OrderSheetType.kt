package com.fensaren.phone_common.order.view

/** Which sheet an order page shows over itself. */
enum class OrderSheetType { Refund, RefundMethod, CancelOrder, OpenPriceModify, PrintOrder }

package com.fensaren.data.order.exception

/** An order was refused because these SKUs are sold out (code 12018). */
class DishesSoldOutException(val skuIds: List<String>) : Exception()

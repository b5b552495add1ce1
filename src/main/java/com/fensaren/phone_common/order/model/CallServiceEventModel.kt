package com.fensaren.phone_common.order.model

/** A waiter call pushed by the backend. */
data class CallServiceEventModel(val biz_id: String)

package com.fensaren.phone_order.parent_order_detail.ui.page

/**
 * A single shared empty action, so every use passes the same reference.
 */
internal val NO_OP_ACTION: () -> Unit = {}

package com.fensaren.phone_order.parent_order_detail.ui.page

/**
 * A distinct instance from NO_OP_ACTION, even though it also does nothing.
 */
internal val NO_OP_ACTION2: () -> Unit = {}

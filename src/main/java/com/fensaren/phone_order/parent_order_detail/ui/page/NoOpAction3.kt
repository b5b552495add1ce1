package com.fensaren.phone_order.parent_order_detail.ui.page

/**
 * Also empty, and not the same object as the other two.
 */
internal val NO_OP_ACTION3: () -> Unit = {}

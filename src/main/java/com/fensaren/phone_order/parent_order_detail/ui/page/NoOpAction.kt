package com.fensaren.phone_order.parent_order_detail.ui.page

/**
 * A single shared empty action, so every use passes the same reference.
 */
internal val NO_OP_ACTION: () -> Unit = {}

/**
 * A distinct instance from NO_OP_ACTION, even though it also does nothing.
 */
internal val NO_OP_ACTION2: () -> Unit = {}

/**
 * Also empty, and not the same object as the other two.
 */
internal val NO_OP_ACTION3: () -> Unit = {}

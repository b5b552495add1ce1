package com.fensaren.phone_order.parent_order_detail.ui.page

/**
 * LazyColumn 的 contentType 回调。
 * 为每个 item 提供内容类型，用于 Compose 的重组优化。
 */
private object NullContentTypeLambda : (Any?) -> Nothing? {
    /**
     * Every item gets null, so all items share one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}

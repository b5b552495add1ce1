package com.fensaren.phone_order.parent_order_detail.ui.page

/**
 * LazyColumn 的 contentType 回调。
 * 为每个 item 提供内容类型，用于 Compose 的重组优化。
 */
private class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * An index outside items throws, so items must match the list's item count.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}

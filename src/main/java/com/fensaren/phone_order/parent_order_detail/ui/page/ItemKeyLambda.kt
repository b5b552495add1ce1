package com.fensaren.phone_order.parent_order_detail.ui.page

/**
 * LazyColumn 的 key 回调。
 * 为每个 item 提供唯一标识，用于 Compose 的重组优化。
 */
private class ItemKeyLambda(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Items must cover every index the list asks for; an out-of-range index throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}

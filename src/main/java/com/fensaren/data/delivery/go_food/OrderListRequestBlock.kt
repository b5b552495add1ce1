/*
 * Fetches an order list from a URL formed by appending the reference's current element to a fixed
 * base address.
 */
package com.fensaren.data.delivery.go_food

internal class OrderListRequestBlock(private val repository: GoFoodRepository, private val ref: kotlin.jvm.internal.Ref.ObjectRef<String>) {
    /**
     * The element is read only when invoked, so a later change to it changes the path.
     */
    suspend operator fun invoke() = repository.goFoodApi.getOrderListByUrl("https://api.gojekapi.com/" + ref.element)
}

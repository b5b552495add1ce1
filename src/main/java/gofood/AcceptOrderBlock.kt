/*
 * Accepts the GoFood order whose id is fixed at construction, calling the repository's GoFood API
 * when invoked.
 */
package gofood

import com.fensaren.data.delivery.go_food.GoFoodRepository

/** Accepts a GoFood order. */
class AcceptOrderBlock(private val repository: GoFoodRepository, private val orderId: String) {
    suspend operator fun invoke() = repository.goFoodApi.acceptOrder(orderId)
}

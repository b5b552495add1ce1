/*
 * Wraps one GoFood reject call as a suspending function object of type (CoroutineScope) ->
 * RejectModel. It holds the repository, the order id and the request, so the call can be handed
 * around and run later.
 */
package api

import com.fensaren.data.delivery.go_food.GoFoodRepository
import com.fensaren.data.delivery.go_food.model.RejectModel
import com.fensaren.data.delivery.go_food.model.RejectRequestModel
import kotlinx.coroutines.CoroutineScope

/** Rejects a GoFood order; run with withContext. */
class RejectOrderBlock(
    private val repository: GoFoodRepository,
    private val orderId: String,
    private val params: RejectRequestModel,
) : suspend (CoroutineScope) -> RejectModel {
    /**
     * The scope argument is not used; any exception from rejectOrder passes straight to the
     * caller.
     */
    override suspend fun invoke(scope: CoroutineScope): RejectModel =
        repository.goFoodApi.rejectOrder(orderId, params)
}

/*
 * Declares a single Retrofit call that fetches a shop's dishes, grouped by category, as one item
 * list.
 */
package api

import com.fensaren.data.dish.model.CategorizedDishesModel
import com.fensaren.data.model.ItemListModel
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.POST
import retrofit2.http.Query

@JvmSuppressWildcards
interface DishesApi {
    @POST("dishes/getCategorizedDishes")
    suspend fun getCategorizedDishes(
        @Query("shop_id") shopId: String,
    ): BaseModel<ItemListModel<CategorizedDishesModel>>
}

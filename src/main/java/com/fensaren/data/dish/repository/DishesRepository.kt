package com.fensaren.data.dish.repository

import api.DishesApi
import com.fensaren.data.call
import com.fensaren.data.dish.model.CategorizedDishesModel
import com.fensaren.data.model.ItemListModel
import com.fensaren.data.result
import javax.inject.Inject
import javax.inject.Singleton

/** The shop's menu. */
@Singleton
class DishesRepository @Inject constructor(private val dishesApi: DishesApi) {

    /** Every category of the menu with its dishes. */
    suspend fun getCategorizedDishes(shopId: String): Result<ItemListModel<CategorizedDishesModel>> =
        call { dishesApi.getCategorizedDishes(shopId) }.result()
}

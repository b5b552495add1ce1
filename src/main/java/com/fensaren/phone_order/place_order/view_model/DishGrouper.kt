package com.fensaren.phone_order.place_order.view_model

import com.fensaren.data.dish.model.CategorizedDishesModel
import com.fensaren.data.dish.model.DishesCategory
import com.fensaren.data.dish.model.DishesModel

/** The menu by category: all dishes, those in stock and those sold out today, each keyed by category id. */
data class GroupedDishes(
    val allCategories: List<DishesCategory>,
    val allDishes: Map<String, List<DishesModel>>,
    val inStockCategories: List<DishesCategory>,
    val inStockDishes: Map<String, List<DishesModel>>,
    val outOfStockCategories: List<DishesCategory>,
    val outOfStockDishes: Map<String, List<DishesModel>>,
)

/** Sorts the menu's dishes into in stock (the dish and one of its SKUs "in_stock") and sold out. */
class DishGrouper {
    fun group(data: List<CategorizedDishesModel>): GroupedDishes {
        val all = data.associate { it.id to it.dishes_list.orEmpty() }
        val (inStock, outOfStock) = all.mapValues { (_, dishes) -> dishes.partition(::inStock) }
            .let { parts -> parts.mapValues { it.value.first } to parts.mapValues { it.value.second } }
        val categories = data.map { DishesCategory(it.id, it.name) }
        fun nonEmpty(map: Map<String, List<DishesModel>>) = map.filterValues { it.isNotEmpty() }
        return GroupedDishes(
            categories, all,
            categories.filter { !inStock[it.id].isNullOrEmpty() }, nonEmpty(inStock),
            categories.filter { !outOfStock[it.id].isNullOrEmpty() }, nonEmpty(outOfStock),
        )
    }

    private fun inStock(dish: DishesModel) =
        dish.stock_status == "in_stock" && (dish.sku_list.isNullOrEmpty() || dish.sku_list.any { it.stock_status == "in_stock" })
}

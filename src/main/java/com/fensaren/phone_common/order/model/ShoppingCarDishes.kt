package com.fensaren.phone_common.order.model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.fensaren.data.dish.model.DishesModel
import com.fensaren.data.dish.model.ExtraValue
import com.fensaren.data.dish.model.PizzaSizeGroupItem
import com.fensaren.data.dish.model.SkuModel
import java.io.Serializable

/**
 * A cart line: the dish with its SKU, options, needings, combo products and pizza choices, its unit
 * price and quantity. toppingsByLevel holds pizza modifiers (ExtraValue) or toppings by level.
 */
data class ShoppingCarDishes(
    val dishes: DishesModel,
    val skuList: SkuModel?,
    val hotel_feature_extra_option: Map<String, List<ExtraValue>>?,
    val hotel_feature_needing: Map<String, List<ExtraValue>>?,
    val extraPrice: Long? = null,
    val extraNeedingPrice: Long? = null,
    val price: MutableState<Long> = mutableStateOf(0L),
    val quantity: MutableState<Int> = mutableStateOf(1),
    val pizzaSize: MutableState<PizzaSizeGroupItem?> = mutableStateOf(null),
    val combo_extra_option_list: List<SelectedComboProduct>? = null,
    val toppings: SnapshotStateList<SelectedTopping> = mutableStateListOf(),
    val toppingsByLevel: Map<String, List<Any>>? = null,
) : Serializable {

    /** The same dish with the same choices gives the same id, whatever the order of the choices. */
    val shoppingCarId: String
        get() = listOf(
            dishes.id,
            skuList?.id.orEmpty(),
            choices(hotel_feature_extra_option),
            choices(hotel_feature_needing),
            combo_extra_option_list.orEmpty().joinToString(",") {
                "${it.groupId}:${it.product.id}x${it.quantity}#${it.instanceIndex}" +
                    "(${choices(it.selectedOptions)}|${choices(it.selectedNeeds)}|${it.pizzaSizeItem?.id.orEmpty()}" +
                    "|${choices(it.selectedPizzaModifiers)}|${it.selectedPizzaToppings.map(::key).sorted()})"
            },
            pizzaSize.value?.id.orEmpty(),
            toppings.map(::key).sorted().joinToString(","),
            toppingsByLevel.orEmpty().toSortedMap().map { (level, list) -> "$level=${list.map(::key).sorted()}" }.joinToString(","),
        ).joinToString("/")

    /** The line's amount: unit price plus the chosen combo products' price differences, times the quantity. */
    fun amount(): Long = (price.value + combo_extra_option_list.orEmpty().sumOf { (it.product.price_diff ?: 0L) * it.quantity }) *
        quantity.value

    private fun choices(map: Map<String, List<Any>>?) =
        map.orEmpty().toSortedMap().map { (group, list) -> "$group=${list.map(::key).sorted()}" }.joinToString(",")

    private fun key(item: Any): String = when (item) {
        is ExtraValue -> "${item.id}x${item.count.value}"
        is SelectedTopping -> "${item.toppingId}:${item.extraValue?.id}:${item.portions.sorted()}:${item.levelId}x${item.quantity}"
        else -> item.toString()
    }
}

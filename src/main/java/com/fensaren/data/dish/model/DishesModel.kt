package com.fensaren.data.dish.model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** A menu category with its dishes. */
data class CategorizedDishesModel(
    val id: String = "",
    val name: String = "",
    val dishes_list: List<DishesModel>? = null,
)

data class DishesCategory(
    val id: String = "",
    val name: String = "",
)

/** A dish of the menu; prices in cents. */
data class DishesModel(
    val id: String = "",
    val name: String = "",
    val dishes_code: String = "",
    val stock_status: String = "",
    val img: String? = null,
    val sku_list: List<SkuModel>? = null,
    val extra_option_list: List<ExtraModel>? = null,
    val extra_needing_list: List<ExtraModel>? = null,
    val pizza_builder_steps: List<PizzaBuilderStep>? = null,
    val pizza_size_list: List<PizzaSizeGroupItem>? = null,
    val products: List<DishComboProductModel>? = null,
    val is_open_price: Boolean = false,
)

/** A variant of a dish; stock_status "in_stock" when it can be sold. */
data class SkuModel(
    val id: String = "",
    val sale_price: Long = 0,
    val stock_status: String = "",
    val spec: SkuSpec = SkuSpec(),
)

data class SkuSpec(
    val id: String = "",
    val name: String = "",
    val is_default: Boolean = false,
)

/** A group of extras (options, needings or toppings) and how many may be chosen. */
data class ExtraModel(
    val id: String = "",
    val name: String = "",
    val values: List<ExtraValue>? = null,
    val choose_limit: ChooseLimit = ChooseLimit(),
)

data class ChooseLimit(
    val min_choose: Int = 0,
    val max_choose: Int = Int.MAX_VALUE,
)

/** An extra; count is the quantity being chosen on screen, not part of the menu. */
data class ExtraValue(
    val id: String = "",
    val name: String = "",
    val sale_price: Long = 0,
    @Transient val count: MutableState<Int> = mutableStateOf(1),
)

/** A step of a pizza builder; an item of group_type 2 is a group of extra options. */
data class PizzaBuilderStep(
    val id: String = "",
    val name: String = "",
    val items: List<PizzaBuilderStepItem>? = null,
)

data class PizzaBuilderStepItem(
    val group_type: Int = 0,
    val extra_option: ExtraModel? = null,
)

/** A pizza size, its price and how many toppings it takes (0: no limit). */
data class PizzaSizeGroupItem(
    val id: String = "",
    val name: String = "",
    val sale_price: Long = 0,
    val max_topping_capacity: Int? = null,
)

/** A combo dish and the products it is made of. */
data class DishComboModel(
    val id: String = "",
    val name: String = "",
    val products: List<DishComboProductModel>? = null,
)

/** How a combo product's price follows its template. */
class TemplatePricingRule

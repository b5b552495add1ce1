package dishes

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.fensaren.data.dish.model.DishesModel
import com.fensaren.data.dish.model.ExtraModel
import com.fensaren.data.dish.model.ExtraValue
import com.fensaren.data.dish.model.SkuModel
import com.fensaren.phone_common.order.model.SelectedTopping

/** A dish's kinds, extras and prices (cents). */
object DishUtils {
    fun isPizzaDish(dish: DishesModel) = !dish.pizza_size_list.isNullOrEmpty()

    fun isPizzaBuilder(dish: DishesModel) = !dish.pizza_builder_steps.isNullOrEmpty()

    /** The extra groups of the options, needings and pizza builder steps. */
    fun allExtraModels(dish: DishesModel): List<ExtraModel> = dish.extra_option_list.orEmpty() + dish.extra_needing_list.orEmpty() +
        dish.pizza_builder_steps.orEmpty().flatMap { step -> step.items.orEmpty().mapNotNull { it.extra_option } }

    fun extraOptionsMap(dish: DishesModel) = valuesById(dish.extra_option_list)

    fun extraNeedingsMap(dish: DishesModel) = valuesById(dish.extra_needing_list)

    private fun valuesById(models: List<ExtraModel>?) = models.orEmpty().associate { it.id to it.values.orEmpty() }

    fun fillMap(source: Map<String, List<ExtraValue>>, target: MutableMap<String, List<ExtraValue>>) = target.putAll(source)

    /** One empty topping list per pizza builder step (its level). */
    fun fillToppings(dish: DishesModel, toppingsByLevel: MutableMap<String, SnapshotStateList<SelectedTopping>>) =
        dish.pizza_builder_steps.orEmpty().forEach { toppingsByLevel[it.id] = mutableStateListOf() }

    /** The position of [sku] among the dish's SKUs, 0 when it has none or [sku] isn't one. */
    fun skuIndex(dish: DishesModel, sku: SkuModel?) = dish.sku_list.orEmpty().indexOfFirst { it.id == sku?.id }.coerceAtLeast(0)

    /** The price of [sku], or of the dish's first SKU when none is chosen. */
    fun priceOf(dish: DishesModel, sku: SkuModel?) = (sku ?: dish.sku_list?.firstOrNull())?.sale_price ?: 0L

    /** A needing's price as the menu's group [model] lists it (the option's own when the group lacks it). */
    @Suppress("UNUSED_PARAMETER")
    fun extraPrice(option: ExtraValue, skuIndex: Int, model: ExtraModel?, isNeeding: Boolean): Long =
        (model?.values?.firstOrNull { it.id == option.id } ?: option).sale_price

    /** One dish: the SKU price plus each chosen option and needing, times its count. */
    fun dishPrice(dish: DishesModel, sku: SkuModel?, options: List<ExtraValue>?, needs: Map<String, List<ExtraValue>>?): Long {
        val index = skuIndex(dish, sku)
        return priceOf(dish, sku) + options.orEmpty().sumOf { it.sale_price * it.count.value } +
            needs.orEmpty().entries.sumOf { (id, values) ->
                val model = dish.extra_needing_list?.firstOrNull { it.id == id }
                values.sumOf { extraPrice(it, index, model, true) * it.count.value }
            }
    }
}

package pizza

import com.fensaren.data.dish.model.DishesModel
import com.fensaren.phone_common.order.model.SelectedComboProduct
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel

/** The pizza steps of the ordering view model: the default size, the price being built, a combo product's summary. */
class PizzaHelper(private val viewModel: PlaceOrderViewModel) {

    /** Starts a pizza at its first size. */
    fun selectDish(dish: DishesModel) {
        viewModel.selectedPizzaSize.value = dish.pizza_size_list?.firstOrNull()
    }

    /** One pizza as now chosen. */
    fun currentPrice(): Long = viewModel.selectedDish.value?.let { viewModel.pizzaPrice(it).unitPrice } ?: 0L

    /** The size, options, needings, modifiers and toppings chosen for a combo product, comma separated. */
    fun describeComboProduct(item: SelectedComboProduct): String = (
        listOfNotNull(item.pizzaSizeItem?.name) +
            listOf(item.selectedOptions, item.selectedNeeds, item.selectedPizzaModifiers).flatMap { it.orEmpty().values.flatten() }.map { it.name } +
            item.selectedPizzaToppings.mapNotNull { it.extraValue?.name }
        ).filter { it.isNotEmpty() }.joinToString(", ")
}

package pizza

import com.fensaren.data.dish.model.ExtraValue
import com.fensaren.phone_common.order.model.SelectedTopping
import com.fensaren.phone_common.order.model.ShoppingCarDishes
import com.fensaren.phone_order.place_order.model.PizzaPriceResult
import dishes.DishUtils

/**
 * Prices a pizza line: the size's price (the SKU's when no size is chosen), plus each topping's
 * price times its quantity, whatever part of the pizza it covers, plus each modifier times its
 * count; the total is that times the line's quantity.
 */
class PizzaPriceCalculator {
    fun calculate(item: ShoppingCarDishes): PizzaPriceResult {
        val base = item.pizzaSize.value?.sale_price ?: DishUtils.priceOf(item.dishes, item.skuList)
        val toppings = (item.toppings + item.toppingsByLevel.orEmpty().values.flatten()).sumOf {
            when (it) {
                is SelectedTopping -> (it.extraValue?.sale_price ?: 0L) * it.quantity
                is ExtraValue -> it.sale_price * it.count.value
                else -> 0L
            }
        }
        val unit = base + toppings
        return PizzaPriceResult(base, toppings, unit, unit * item.quantity.value)
    }
}

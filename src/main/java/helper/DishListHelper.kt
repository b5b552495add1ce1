package helper

import com.fensaren.data.checkout.model.CheckoutSplitDishesModel
import java.math.BigDecimal

/** The dishes chosen for one payment of a split bill. */
object DishListHelper {
    /** Copies each dish, so clearing a copy's special discount leaves the given list as it was. */
    fun copyDishes(dishList: List<CheckoutSplitDishesModel>): List<CheckoutSplitDishesModel> = dishList.map { it.copy() }

    /** One entry per dish of a sub-order, the quantities of its entries added up. */
    fun mergeDishes(dishList: List<CheckoutSplitDishesModel>): List<CheckoutSplitDishesModel> =
        dishList.groupBy { it.sub_order_id to it.id }.values.map { same -> same[0].copy(quantity = same.sumOf { it.quantity }) }

    /** The dishes' special discounts; on prices that include tax, the part before tax. */
    fun calculateDiscount(dishList: List<CheckoutSplitDishesModel>, isSalePriceInclusiveTax: Boolean): Long = dishList.sumOf {
        val amount = it.special_discount?.amount ?: 0L
        if (isSalePriceInclusiveTax && amount > 0) {
            TaxCalculator.netOfTax(BigDecimal.valueOf(amount), BigDecimal.valueOf(it.dishesItem?.fare?.item_price_tax ?: 0)).toLong()
        } else amount
    }

    /** Drops the special discounts that take nothing off, keeping every dish. */
    fun filterDiscountDishes(dishList: List<CheckoutSplitDishesModel>): List<CheckoutSplitDishesModel> =
        dishList.map { if ((it.special_discount?.amount ?: 0L) > 0) it else it.copy(special_discount = null) }
}

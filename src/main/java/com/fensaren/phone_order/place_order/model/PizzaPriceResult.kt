package com.fensaren.phone_order.place_order.model

/** A pizza's price: its size (or SKU), its toppings and modifiers, one pizza and the quantity's total. */
data class PizzaPriceResult(
    val basePrice: Long,
    val toppingPrice: Long,
    val unitPrice: Long,
    val totalPrice: Long,
)

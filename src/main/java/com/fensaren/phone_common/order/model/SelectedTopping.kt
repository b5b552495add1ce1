package com.fensaren.phone_common.order.model

import com.fensaren.data.dish.model.ExtraValue
import com.fensaren.data.order.model.PizzaPortion

/** A topping chosen for a pizza: the parts of the pizza it covers and its level. */
data class SelectedTopping(
    val toppingId: String,
    val portions: List<PizzaPortion> = listOf(PizzaPortion.WHOLE),
    val levelId: String? = null,
    val quantity: Int = 1,
    val extraValue: ExtraValue? = null,
)

package com.fensaren.phone_common.order.model

import com.fensaren.data.dish.model.DishComboProductModel
import com.fensaren.data.dish.model.ExtraValue
import com.fensaren.data.dish.model.PizzaSizeGroupItem

/**
 * Represents the specific choices the user made for a single product in the combo,
 * including extras for that product specifically.
 */
data class SelectedComboProduct(
    val groupId: String,
    val product: DishComboProductModel,
    val quantity: Int = 1,
    val instanceIndex: Int = 0,
    val selectedOptions: Map<String, List<ExtraValue>>? = null,
    val selectedNeeds: Map<String, List<ExtraValue>>? = null,
    // Pizza configuration
    val pizzaSizeItem: PizzaSizeGroupItem? = null,
    val selectedPizzaModifiers: Map<String, List<ExtraValue>>? = null,
    val selectedPizzaToppings: List<SelectedTopping> = emptyList()  // Toppings for this pizza
)

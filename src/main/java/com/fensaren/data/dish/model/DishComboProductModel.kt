/*
 * Holds one product within a dish combo, with its identifiers, pricing, stock status, images,
 * add-ons and pizza builder steps.
 */
package com.fensaren.data.dish.model

/**
 * Equality and hashCode cover every constructor property, including the var ones, so changing a
 * mutable field changes how instances compare.
 */
data class DishComboProductModel(
    val group_id: String?,
    val id: String,
    var currency: String? = null,
    var modifier_add_ons_list: List<ExtraModel>? = null,
    val max_topping_capacity: Int? = null,
    var name: String,
    val price_diff: Long?,
    var product_type: Int? = null,
    val quantity: Int,
    val sale_price: Long?,
    var size_id: String? = null,
    var spec: SkuSpec? = null,
    var sku_id: String?,
    var spu_id: String?,
    var sort: Int?,
    var stock_status: String = "",
    var img: String? = null,
    var imgs: List<String>? = null,
    var template_pricing_rule: TemplatePricingRule? = null,
    val pizza_builder_steps: List<PizzaBuilderStep>? = null,
)

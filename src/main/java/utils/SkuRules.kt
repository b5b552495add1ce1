package utils

/** Rules on a dish's SKU as an order line names it. */
object SkuRules {
    /** A SKU name worth showing: present and not blank. */
    fun hasValue(skuName: String?) = !skuName.isNullOrBlank()
}

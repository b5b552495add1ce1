/*
 * True only when status is "activated" and a non-null payment_rule has is_open true.
 */
package com.fensaren.data.crm.model

fun PointsActivityModel.isPointPaymentRuleOpen(): Boolean {
    return status == "activated" && payment_rule?.is_open == true
}

/** The shop's loyalty points activity. */
data class PointsActivityModel(
    val status: String? = null,
    val payment_rule: PointsPaymentRuleModel? = null,
)

/** Whether points can pay for orders. */
data class PointsPaymentRuleModel(
    val is_open: Boolean? = null,
)

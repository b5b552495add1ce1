/*
 * True only when status is "activated" and a non-null payment_rule has is_open true.
 */
package com.fensaren.data.crm.model

fun PointsActivityModel.isPointPaymentRuleOpen(): Boolean {
    return status == "activated" && payment_rule?.is_open == true
}

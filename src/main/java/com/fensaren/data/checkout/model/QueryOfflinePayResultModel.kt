/*
 * Carries an offline payment query result and decides whether payment is finished.
 */
package com.fensaren.data.checkout.model

data class QueryOfflinePayResultModel(
    val payment_record_id: String? = "",
    val failed_reason: String? = "",
    val status: String? = "",
    val is_order_closed: Boolean? = false,
    val order_paid_status: String="",
    var reward_points: Long? = null
){
    /**
     * 订单是否已完全支付
     * @return true: 已全额支付或订单已关闭, false: 未全额支付且订单未关闭
     */
    fun isFullyPaid(): Boolean {
        // A null is_order_closed counts as open, so then only a "paid" status returns true.
        return order_paid_status == "paid" || is_order_closed == true
    }
}

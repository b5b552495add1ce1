/*
 * Maps the fare and the order's payment data onto FareSummary, picking between alternative sources
 * by order state. Missing amounts that FareSummary needs default to 0.
 */
package com.fensaren.phone_order.parent_order_detail.ui.page

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ext.orFalse
import orderui.FareSummary
import com.fensaren.data.order.model.detail.Fare
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.data.order.model.detail.getPaymentInfo
import com.fensaren.data.order.model.ext.getPayment

/**
 * 费用总结项。
 *
 * 显示订单费用明细，包括菜品总价、税费、服务费、优惠等。
 */
class FareSummaryItem(
    private val fare: Fare,
    private val order: PhoneParentOrderDetailModel,
) {
    @Composable
    fun FareSummaryContent(scope: LazyItemScope) {
        FareSummary(
            dishes_total = fare.dishes_total ?: 0,
            is_sale_price_inclusive_tax = fare.is_sale_price_inclusive_tax.orFalse(),
            dishes_taxes = fare.dishes_taxes,
            service_fee = if (order.flag?.is_split_checkout.orFalse()) {
                // For split-checkout orders, the service fee actually paid is shown instead of the
                // fare's fee.
                order.getPayment()?.paid_service_fee
            } else {
                fare.service_fee
            },
            packing_fee = fare.package_fee ?: 0L,
            fare_items = fare.additional_costs,
            special_discount_list = fare.special_discount_list,
            discount_total = (if (fare.is_sale_price_inclusive_tax.orFalse()) {
                fare.discount_total
            } else {
                fare.discount_amount
            }) ?: 0L,
            receivable_total = if (order.status == "PAID") {
                order.payment?.getPaymentInfo()?.payable_amount ?: 0
            } else {
                order.fare?.receivable_total ?: 0
            },
            unpaid_total = if (order.status != "PAID") {
                order.fare?.unpaid_total
            } else {
                null
            },
            pays = order.payment?.getPaymentInfo()?.pay_records,
            coupon_total = order.fare?.coupon_total,
            round_down_total = order.fare?.round_down_total,
        )
    }
}

/*
 * Renders a finished parent order as one scrolling list, or a full-size loading view while the
 * model is still null. The list holds, in order: a header, one row per sub order, a fare item, a
 * payment summary, the third-party payments, and the order times. The scope, sheet type and sheet
 * state are only passed on to each sub-order row.
 */
package com.fensaren.phone_order.parent_order_detail.ui.page

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import orderviews.FareSummaryContent
import orderviews.OrderTimesContent
import orderviews.ThirdPartyPaymentContent

import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.data.order.model.ext.getPayment
import com.fensaren.phone_common.order.view.OrderSheetType
import com.fensaren.phone_order.parent_order_detail.view_model.ParentOrderDetailViewModel

import paymentlabel.paymentLabel
import paymentlabel.platformLabel

import ordertext.orderSubtitle
import ordertext.orderTitle

import kotlinx.coroutines.CoroutineScope

import widget.LoadingView

/**
 * Holds the order model and the bottom sheet controls, so that every sub-order row gets the same
 * scope, sheet type and sheet state.
 */
class CompletedOrderColumn(
  private val model: PhoneParentOrderDetailModel?,
  private val viewModel: ParentOrderDetailViewModel,
  private val scope: CoroutineScope,
  private val sheetType: MutableState<OrderSheetType>,
  private val sheet: ModalBottomSheetState
) {

  @Composable
  fun LazyColumnContent(padding: PaddingValues) {
    // A null model means the detail has not arrived yet, so the loading view takes the same
    // padding the list would have used.
    if (model != null) {
      LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = padding,
        verticalArrangement = Arrangement.spacedBy(12.dp)
      ) {
        item { SubOrderHeaderItem(model).ItemContent(this) }
        // With no sub-order list, no rows are added. Each row gets the whole list plus its index,
        // and all rows share one content type so their compositions can be reused.
        model.sub_order_list?.let { subOrderList ->
          itemsIndexed(
            items = subOrderList,
            contentType = { _, _ -> SubOrderContentType }
          ) { index, _ ->
            CompletedItemsContent(subOrderList, model, viewModel, scope, sheetType, sheet)(this, index)
          }
        }
        // The fare item is left out whenever fare is null.
        model.fare?.let { fare ->
          item { FareSummaryItem(fare, model).FareSummaryContent(this) }
        }
        // On split checkout, the coupon, round-down, tax and service fee values come from
        // getPayment(); otherwise they come from fare. A null flag counts as not split.
        item {
          FareSummaryContent(
            model.id ?: "",
            model.flag?.is_split_checkout == true,
            model.payment,
            payment_coupon_total = if(model.flag?.is_split_checkout == true) model.getPayment()?.coupon_total else model.fare?.coupon_total,
            payment_round_down_amount = if(model.flag?.is_split_checkout == true) model.getPayment()?.round_down_amount else model.fare?.round_down_total,
            is_sale_price_include_tax = model.fare?.is_sale_price_inclusive_tax == true,
            payment_dishes_taxes = if(model.flag?.is_split_checkout == true) model.getPayment()?.paid_dishes_taxes else model.fare?.dishes_taxes,
            payment_service_fee = if(model.flag?.is_split_checkout == true) model.getPayment()?.paid_service_fee else model.fare?.service_fee,
          )
        }
        // Because this compares with false, a null flag hides the third-party payments, while the
        // summary above treats null as not split.
        if(model.flag?.is_split_checkout == false){
          // Adds one item per payment, and missing platform, deduction channel or payment id
          // become empty strings.
          model.third_party_payment_info_list?.forEach {
            item {
              ThirdPartyPaymentContent(
                thiredPlatFormLabel = platformLabel(it.platform),
                payTypeLabel = paymentLabel(it.platform ?: "", it.pay_sub_channel, it.payment_form),
                payAmount = it.pay_amount,
                businessLabel = it.deduction_channel ?: "",
                paymentId = it.payment_id ?: "",
                payAt = it.pay_at
              )
            }
          }
        }

        item {
          // A missing creation time is passed on as 0.
          OrderTimesContent(
            orderTitle = model.orderTitle(),
            model.id ?: "",
            model.times?.create_at ?: 0,
            subtitle = model.orderSubtitle()
          )
        }
      }
    }else{
      LoadingView(Modifier.fillMaxSize().padding(padding))
    }
  }

}

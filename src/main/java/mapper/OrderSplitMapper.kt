package mapper

import com.fensaren.data.checkout.model.CheckoutSplitAdditionalCostModel
import com.fensaren.data.checkout.model.CheckoutSplitDishesModel
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel

/** An order's dishes and additional costs as the split bill takes them. */
object OrderSplitMapper {
    /** Every dish still on the order (returned ones left out), with its sub-order. */
    fun toSplitDishes(order: PhoneParentOrderDetailModel?): List<CheckoutSplitDishesModel> =
        order?.sub_order_list.orEmpty().flatMap { sub ->
            sub.dishes_item_info?.items.orEmpty().filter { it.status == null || it.status == "normal" }
                .map { CheckoutSplitDishesModel(sub.id, it.id, it.quantity, null, it) }
        }

    fun toAdditionalCosts(order: PhoneParentOrderDetailModel?): List<CheckoutSplitAdditionalCostModel> =
        order?.fare?.additional_costs.orEmpty().map { CheckoutSplitAdditionalCostModel(it.name, it.amount, it.tax) }
}

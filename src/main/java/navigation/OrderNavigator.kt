package navigation

import android.app.Activity
import android.content.Context

/** Opens order screens: the order's detail, an online order, a sub-order, a table's orders. */
object OrderNavigator {
    fun openOrderDetail(orderId: String?) = openOrderDetail(null, orderId)

    fun openOrderDetail(context: Context?, orderId: String?) =
        Routes.open(Routes.build(Routes.PARENT_ORDER_DETAIL).withString("order_id", orderId.orEmpty()), context)

    /** An online order; [backMain] returns to the main screen when it closes. */
    fun openOrderDetail(orderId: String?, backMain: Boolean) = Routes.open(
        Routes.build(Routes.HISTORY_ONLINE_ORDER_DETAIL).withString("order_id", orderId.orEmpty()).withBoolean("back_main", backMain)
    )

    fun openOrder(orderId: String?) = openOrderDetail(orderId)

    fun goTo(context: Context, orderId: String?) = openOrderDetail(context, orderId)

    fun toSubOrderDetail(subOrderId: String?, context: Context, requestCode: Int) {
        val postcard = Routes.build(Routes.SUB_ORDER_DETAIL).withString("sub_order_id", subOrderId.orEmpty())
        if (context is Activity) postcard.navigation(context, requestCode) else postcard.navigation(context)
    }

    fun openTableOrder(orderId: String?) =
        Routes.open(Routes.build(Routes.TABLE_DETAIL).withString("order_id", orderId.orEmpty()))

    /** The menu, to order for an empty table. */
    fun startOrdering(tableId: String, tableNum: String) = Routes.open(
        Routes.build(Routes.PLACE_ORDER).withString("table_id", tableId).withString("table_name", tableNum)
    )

    /** A table's orders ([orderIds] joined), marking the new ones. */
    fun openOrderDetail(orderIds: String, newOrderIds: List<String>?) = Routes.open(
        Routes.build(Routes.TABLE_DETAIL).withString("order_id", orderIds)
            .withStringArrayList("new_order_id_list", newOrderIds?.let { ArrayList(it) })
    )
}

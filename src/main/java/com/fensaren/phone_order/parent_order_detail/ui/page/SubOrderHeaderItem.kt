/*
 * Shows the order's table number, pick-up code and employee remark in a table info header. A
 * missing table number or pick-up code becomes an empty string, while the remark stays nullable.
 */
package com.fensaren.phone_order.parent_order_detail.ui.page

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import orderui.TableInfoHeader
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel

/**
 * 子订单列表头部项。
 *
 * 显示桌台信息、取餐号等顶部信息卡片。
 */
class SubOrderHeaderItem(
    private val order: PhoneParentOrderDetailModel,
) {
    @Composable
    fun ItemContent(scope: LazyItemScope) {
        TableInfoHeader(
            tableNum = order.table?.table_num ?: "",
            remark = order.employee?.remark,
            pick_up_code = order.pick_up_code ?: "",
        )
    }
}

/*
 * Shows a table's order detail screen, opened by router path with an order id and an optional
 * new-order-id list. On create it picks Compose content by entry source. The checkout entry only
 * loads mock data, while any other entry initialises the view model with the ids and collects its
 * events.
 */
package com.fensaren.phone_table.table_detail.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_common.manage.call_service_notification.activity.GlobalNotificationActivity
import com.fensaren.phone_table.table_detail.view_model.TableDetailViewModel
import content.TableDetailContent
import entry.EntrySource
import java.util.ArrayList

@Route(path = "/phone_table/table_detail")
class TableDetailActivity(
    @Autowired(name = "order_id")
    @JvmField
    var orderId: String = "",

    @Autowired(name = "new_order_id_list")
    @JvmField
    var newOrderIdList: ArrayList<String>? = null
) : Hilt_TableDetailActivity() {

    val viewModel: TableDetailViewModel by viewModels()

    override fun getPageName(): String = "table_detail"

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for request 2, 256 or 257 reloads the detail; any other result leaves
        // the screen unchanged.
        if ((requestCode == 2 || requestCode == 256 ||
                requestCode == 257 ) && resultCode == Activity.RESULT_OK) {
            viewModel.refreshTableDetail()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Events are collected only on the non-checkout path, so cancel events never close a
        // checkout screen.
        if (EntrySource.current() == "checkout_table_detail_click_checkout") {
            setContent(content = TableDetailContent.checkoutContent())
            viewModel.loadMockData()
        } else {
            setContent(content = TableDetailContent.tableDetailContent())
            viewModel.initData(orderId, newOrderIdList)
            collectEvent()
        }
    }

    fun collectEvent() {
        // Collection runs in lifecycleScope and stops when the activity is destroyed.
        lifecycleScope.launchWhenCreated {
            viewModel.events.collect(EventObserver(this@TableDetailActivity))
        }
    }

}

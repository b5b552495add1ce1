/*
 * Hosts the search table route as a Compose screen. It takes an order id, table number and table
 * id as router-injected fields, passes them to its view model, and starts loading. It then renders
 * the page and listens for the view model's events.
 */
package com.fensaren.phone_table.table.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_table.table.ui.page.SearchTablePage
import com.fensaren.phone_table.table.view_model.SearchTableViewModel

@Route(path = "/phone_table/search_table")
class SearchTableActivity(
    orderId: String? = "",
    tableNumber: String? = "",
    tableId: String? = ""
) : Hilt_SearchTableActivity() {

    /**
     * Marked for router injection under the key order_id. JvmField exposes it as a plain field,
     * and the constructor value is only the starting default.
     */
    @Autowired(name = "order_id")
    @JvmField
    var orderId: String? = orderId

    @Autowired(name = "table_number")
    @JvmField
    var tableNumber: String? = tableNumber

    @Autowired(name = "table_id")
    @JvmField
    var tableId: String? = tableId

    val viewModel by viewModels<SearchTableViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Null values become empty strings here, so the view model never receives null.
        viewModel.setOrderId(orderId.orEmpty())
        viewModel.setTableNumber(tableNumber.orEmpty())
        viewModel.setTableId(tableId.orEmpty())

        // Called after all three setters, so loading sees the values just set.
        viewModel.loadData()

        setContent {
            SearchTablePage()
        }

        collectEvent()
    }

    fun collectEvent() {
        // launchWhenCreated pauses collection while the lifecycle is below CREATED. A success
        // event makes the collector finish this activity.
        lifecycleScope.launchWhenCreated {
            viewModel.eventFlow().collect(MoveTableEventCollector(this@SearchTableActivity))
        }
    }
}

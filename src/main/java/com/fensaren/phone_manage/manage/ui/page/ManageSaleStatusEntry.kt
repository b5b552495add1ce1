/*
 * Renders the sale-status icon for a management grid. A tap opens the inventory dish-list web page
 * through the shared WebPageViewModel and Activity.
 */
package com.fensaren.phone_manage.manage.ui.page

import android.app.Activity
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.fensaren.phone_common.web_page.view_model.WebPageViewModel
import com.fensaren.phone_manage.R
import entry.IconEntry

//售卖管理
class ManageSaleStatusEntry(
    private val model: WebPageViewModel,
    private val activity: Activity,
) {

    @Composable
    fun content(item: LazyGridItemScope) {
        // The path includes action=redirect as a query parameter, and openWebPage gets it
        // unchanged as part of one string.
        IconEntry(
            icon = R.drawable.ic_manage_basic_sale_status,
            title = stringResource(R.string.manage_sale_status),
            onClick = {
                model.openWebPage(
                    activity,
                    "pages/InventoryManage/DishList?action=redirect"
                )
            }
        )
    }
}

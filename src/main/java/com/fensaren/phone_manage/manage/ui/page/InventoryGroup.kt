/*
 * Adds the inventory group's cells to a lazy grid: a single icon entry that opens the inventory
 * route through PageRouter, using the stored activity.
 */
package com.fensaren.phone_manage.manage.ui.page

import android.app.Activity
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.ui.res.stringResource
import com.fensaren.phone_manage.R
import router.PageRouter
import entry.IconEntry

// Entries of the inventory group grid.
class InventoryGroup(private val activity: Activity) {

    /**
     * As a LazyGridScope extension, it must be called inside a grid builder, with an
     * InventoryGroup instance in scope.
     */
    fun LazyGridScope.addEntries() {
        item {
            IconEntry(
                R.drawable.ic_inventory,
                title = stringResource(R.string.entry_inventory),
                onClick = { PageRouter.open(activity, "inventory") }
            )
        }
    }
}

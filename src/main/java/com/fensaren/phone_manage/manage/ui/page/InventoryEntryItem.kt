/*
 * Renders the inventory management section as a titled grid and leaves the choice of entries to
 * InventoryGroup.
 */
package com.fensaren.phone_manage.manage.ui.page

import android.app.Activity
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.fensaren.phone_manage.R
import entry.ManageEntryGroupGridView

class InventoryEntryItem(private val activity: Activity) {
    @Composable
    fun renderInventoryEntry(scope: LazyItemScope) {
        ManageEntryGroupGridView(
            stringResource(R.string.entry_Inventory_manage),
            { InventoryGroup(activity).run { addEntries() } }
        )
    }
}

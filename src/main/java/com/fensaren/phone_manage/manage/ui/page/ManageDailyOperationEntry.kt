/*
 * Renders the daily-operation group of a management screen as a titled group grid with one entry,
 * the staff-management icon, which opens the staff web page through the shared WebPageViewModel
 * using the Activity the instance holds.
 */
package com.fensaren.phone_manage.manage.ui.page

import android.app.Activity
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.fensaren.phone_common.web_page.view_model.WebPageViewModel
import com.fensaren.phone_manage.R
import entry.ManageEntryGroupGridView
import entry.IconEntry

//日常运营
class ManageDailyOperationEntry(
    private val model: WebPageViewModel,
    private val activity: Activity,
) {

    @Composable
    fun content(item: LazyItemScope) {
        // The group title comes from string resources, so it follows the device locale.
        ManageEntryGroupGridView(title = stringResource(R.string.entry_daily_operation)) {
            item {
                IconEntry(
                    icon = R.drawable.ic_staff_manage,
                    title = stringResource(R.string.entry_staff_manage),
                    onClick = { model.openWebPage(activity, "pages/staffManage/index") }
                )
            }
        }
    }
}

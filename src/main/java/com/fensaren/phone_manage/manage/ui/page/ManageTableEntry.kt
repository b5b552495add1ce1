/*
 * Renders the table-management icon for a management grid. A tap opens the table-list web page
 * with action=redirect through WebPageViewModel.
 */
package com.fensaren.phone_manage.manage.ui.page

import android.app.Activity
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.res.stringResource
import com.fensaren.phone_common.guide.StepGuideViewModel
import com.fensaren.phone_common.web_page.view_model.WebPageViewModel
import com.fensaren.phone_manage.R
import entry.IconEntry

//桌台管理
class ManageTableEntry(
    private val model: WebPageViewModel,
    private val activity: Activity,
    private val stepGuideLazy: Lazy<StepGuideViewModel>,
) {

    @Composable
    fun content(item: LazyGridItemScope) {
        // The modifier lambda resolves the StepGuideViewModel from the Lazy it holds and records
        // the icon's root-relative bounds through setTableBounds. This gives the guide a table
        // target next to the menu and settings targets.
        IconEntry(
            icon = R.drawable.ic_manage_basic_table,
            title = stringResource(R.string.manage_table),
            onClick = { model.openWebPage(activity, "pages/tableManage/TableList?action=redirect") },
            modifier = { coordinates ->
                //引导定位
                stepGuideLazy.resolveStepGuideViewModel().guideTargets()
                    .setTableBounds(coordinates.boundsInRoot())
            }
        )
    }
}

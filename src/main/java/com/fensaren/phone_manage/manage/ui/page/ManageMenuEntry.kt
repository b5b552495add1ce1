/*
 * Renders the menu-management icon for a management grid. A tap opens the menu web page through
 * WebPageViewModel, and the icon's position is stored as the menu target in the step guide's
 * guideTargets.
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

//菜单管理
class ManageMenuEntry(
    private val model: WebPageViewModel,
    private val activity: Activity,
    private val stepGuideLazy: Lazy<StepGuideViewModel>,
) {

    @Composable
    fun content(item: LazyGridItemScope) {
        // The StepGuideViewModel is reached through a Lazy and resolved only inside the modifier
        // lambda. That lambda passes boundsInRoot of the coordinates it receives, so the stored
        // rectangle is measured against the root layout, not the grid.
        IconEntry(
            icon = R.drawable.ic_manage_basic_menu,
            title = stringResource(R.string.manage_menu),
            onClick = { model.openWebPage(activity, "pages/menuManage/Menu") },
            modifier = { coordinates ->
                //引导定位
                stepGuideLazy.resolveStepGuideViewModel().guideTargets()
                    .setMenuBounds(coordinates.boundsInRoot())
            }
        )
    }
}

/*
 * Renders the in-store settings icon for a management grid. A tap opens the settings web page with
 * action=redirect, and the icon's bounds are handed to the step guide as its settings target.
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

/**
 * This class has the same shape as the menu and table entries. Only the drawable, the title, the
 * page path and the guideTargets setter differ.
 */
class ManageSettingsEntry(
    private val model: WebPageViewModel,
    private val activity: Activity,
    private val stepGuideLazy: Lazy<StepGuideViewModel>,
) {

    @Composable
    fun content(item: LazyGridItemScope) {
        // Bounds are taken with boundsInRoot, so the settings target is given in root-layout
        // coordinates.
        IconEntry(
            icon = R.drawable.ic_manage_basic_in_store_settings,
            title = stringResource(R.string.manage_in_store_settings),
            onClick = {
                model.openWebPage(
                    activity,
                    "pages/settingsManage/SettingsManage?action=redirect"
                )
            },
            modifier = { coordinates ->
                //引导定位
                stepGuideLazy.resolveStepGuideViewModel().guideTargets()
                    .setSettingsBounds(coordinates.boundsInRoot())
            }
        )
    }
}

/*
 * Builds the basic management section of the manage page as one titled grid, adding a cell for
 * each flag that is true, in a fixed order: menu, sale status, table, printer, settings, online
 * setting, payment setting, feature manage, service. Menu, sale status, table and settings cells
 * build entry objects and render them with content(this). The printer cell uses a ready-made
 * static content. The last four are icon entries that open either a web page or a named route. The
 * view model, activity and lazy guide are handed straight to the entries that need them.
 */
package com.fensaren.phone_manage.manage.ui.page

import android.app.Activity
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.fensaren.phone_common.guide.StepGuideViewModel
import com.fensaren.phone_common.web_page.view_model.WebPageViewModel
import com.fensaren.phone_manage.R
import composables.ManageEntryContents
import router.PageRouter
import entry.ManageEntryGroupGridView
import entry.IconEntry

// "Basic management" group of the manage page; each flag decides whether its entry is shown.
class BasicManagementItem(
    private val showMenu: Boolean,
    private val showSaleStatus: Boolean,
    private val showTable: Boolean,
    private val showPrinter: Boolean,
    private val showSettings: Boolean,
    private val showOnlineSetting: Boolean,
    private val showPaymentSetting: Boolean,
    private val showFeatureManage: Boolean,
    private val showService: Boolean,
    private val model: WebPageViewModel,
    private val activity: Activity,
    private val guide: Lazy<StepGuideViewModel>
) {

    /**
     * Being an extension on LazyItemScope, this can only be called inside a lazy list item; if
     * every flag is false, the grid still gets its title but an empty body.
     */
    @Composable
    fun LazyItemScope.BasicManagementContent() {
        ManageEntryGroupGridView(stringResource(id = R.string.manage_basic_management)) {

            if (showMenu) {
                // A new entry object is built each time this cell's content runs, and guide is
                // passed on as a Lazy, so it is not evaluated here.
                item { ManageMenuEntry(model, activity, guide).content(this) }
            }
            if (showSaleStatus) {
                // Unlike the menu, table and settings entries, the sale status entry is not given
                // the guide.
                item { ManageSaleStatusEntry(model, activity).content(this) }
            }
            if (showTable) {
                item { ManageTableEntry(model, activity, guide).content(this) }
            }
            if (showPrinter) {
                // Passed as the content argument, not as a trailing lambda, so whatever
                // staticEntryContent returns becomes this cell's content as is.
                item(content = ManageEntryContents.staticEntryContent())
            }
            if (showSettings) {
                item { ManageSettingsEntry(model, activity, guide).content(this) }
            }
            if (showOnlineSetting) {
                item {
                    IconEntry(
                        R.drawable.ic_online_setting,
                        title = stringResource(R.string.entry_online_setting),
                        onClick = {
                            model.openWebPage(
                                activity, "pages/onlineSetting/index"
                            )
                        }
                    )
                }
            }
            if (showPaymentSetting) {
                item {
                    // Payment setting, feature manage and service each open a route named by a
                    // plain string key, with the activity as context.
                    IconEntry(
                        R.drawable.ic_payment_setting,
                        title = stringResource(R.string.entry_payment_setting),
                        onClick = { PageRouter.open(activity, "payment_setting") }
                    )
                }
            }
            if (showFeatureManage) {
                item {
                    IconEntry(
                        R.drawable.ic_feature_manage,
                        title = stringResource(R.string.entry_feature_manage),
                        onClick = { PageRouter.open(activity, "feature_manage") }
                    )
                }
            }
            if (showService) {
                item {
                    IconEntry(
                        R.drawable.ic_service,
                        title = stringResource(R.string.entry_service),
                        onClick = { PageRouter.open(activity, "service") }
                    )
                }
            }
        }
    }
}

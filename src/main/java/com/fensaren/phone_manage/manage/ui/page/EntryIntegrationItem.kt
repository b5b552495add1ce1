/*
 * Renders one lazy-list entry as a grid group whose title comes from the entry_integration string
 * resource and whose content is built from the three visibility flags, the web page view model and
 * the activity.
 */
package com.fensaren.phone_manage.manage.ui.page

import android.app.Activity
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.fensaren.phone_common.web_page.view_model.WebPageViewModel
import com.fensaren.phone_manage.R
import entry.ManageEntryGroupGridView

/**
 * Invoked with the lazy-list item's scope; every constructor value goes unchanged to
 * QrManageEntryGroupContent.
 */
class EntryIntegrationItem(val showDelivery: Boolean, val showQrOrdering: Boolean, val showPaymentIntegration: Boolean, val webPageViewModel: WebPageViewModel, val activity: Activity)
{
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The title is resolved during composition, so it follows the current configuration; the
        // content object is constructed anew on every recomposition.
        ManageEntryGroupGridView(
            stringResource(R.string.entry_integration),
            QrManageEntryGroupContent(showDelivery, showQrOrdering, showPaymentIntegration, webPageViewModel, activity)
        )
    }

}

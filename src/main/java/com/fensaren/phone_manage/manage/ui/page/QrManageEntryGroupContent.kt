/*
 * Supplies the QR management group's grid content as a function of LazyGridScope, so an instance
 * can be passed wherever a grid-building lambda is expected. Invoking it only delegates to
 * addQrManageEntryGroup. The delivery flag adds ManageSingletons' header item and the payment
 * integration flag adds its footer item. The QR ordering tile opens a web page through the view
 * model.
 */
package com.fensaren.phone_manage.manage.ui.page

import android.app.Activity
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.ui.res.stringResource
import com.fensaren.phone_common.web_page.view_model.WebPageViewModel
import com.fensaren.phone_manage.R
import entry.IconEntry
import singletons.ManageSingletons

class QrManageEntryGroupContent(
    private val showDelivery: Boolean,
    private val showQrOrdering: Boolean,
    private val showPaymentIntegration: Boolean,
    private val model: WebPageViewModel,
    private val activity: Activity
) : (LazyGridScope) -> Unit {
    override fun invoke(gridScope: LazyGridScope) {
        addQrManageEntryGroup(gridScope)
    }

    /**
     * Items are added in order (delivery, QR ordering, payment integration), each only when its flag is true.
     */
    fun addQrManageEntryGroup(gridScope: LazyGridScope) {
        if (showDelivery)
            gridScope.item(content = ManageSingletons.headerItem())
        if (showQrOrdering)
            gridScope.item {
                IconEntry(
                    R.drawable.ic_qr_ordering,
                    stringResource(R.string.entry_qr_ordering),
                    onClick = {
                        model.openWebPage(activity, "pages/tableManage/TableQRCodeDownload?backToNative=1")
                    }
                )
            }
        if (showPaymentIntegration)
            gridScope.item(content = ManageSingletons.footerItem())
    }
}

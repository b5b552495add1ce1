/*
 * Builds the CRM section of a management page as a titled grid of icon tiles. The four flags
 * decide which of the customer, loyalty card, newcomer reward and coupon tiles appear, always in
 * that order. Each tile's click passes the held activity and a screen key to PageRouter.open.
 */
package com.fensaren.phone_manage.manage.ui.page

import android.app.Activity
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.fensaren.phone_manage.R
import entry.IconEntry
import entry.ManageEntryGroupGridView
import router.PageRouter

/**
 * The flags are read-only for the object's life, so showing a different set of tiles needs a new
 * instance.
 */
class CrmEntryItem(
    private val showCustomer: Boolean,
    private val showLoyaltyCard: Boolean,
    private val showNewcomerReward: Boolean,
    private val showCoupon: Boolean,
    private val activity: Activity
) {
    @Composable
    fun renderCrmEntry(scope: LazyItemScope) {
        // The title is passed even when all four flags are false, in which case the content lambda
        // adds no items.
        ManageEntryGroupGridView(stringResource(R.string.entry_crm)) {
            if (showCustomer)
                item {
                    // The string key picks the screen that PageRouter.open opens from this activity.
                    IconEntry(
                        R.drawable.ic_customer,
                        stringResource(R.string.print_customer),
                        onClick = { PageRouter.open(activity, "customer") }
                    )
                }
            if (showLoyaltyCard)
                item {
                    IconEntry(
                        R.drawable.ic_loyalty_card,
                        stringResource(R.string.entry_loyalty_card),
                        onClick = { PageRouter.open(activity, "loyalty_card") }
                    )
                }

            if (showNewcomerReward)
                item {
                    IconEntry(
                        R.drawable.ic_newcomer_reward,
                        stringResource(R.string.entry_newcomer_reward),
                        onClick = { PageRouter.open(activity, "newcomer_reward") }
                    )
                }

            // Like the customer tile, the coupon tile takes its title from a print_ string rather
            // than an entry_ string.
            if (showCoupon)
                item {
                    IconEntry(
                        R.drawable.ic_coupon,
                        stringResource(R.string.print_coupon),
                        onClick = { PageRouter.open(activity, "coupon") }
                    )
                }
        }
    }
}

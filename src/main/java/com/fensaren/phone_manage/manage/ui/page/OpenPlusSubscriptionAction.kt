/*
 * Stateless singleton usable as a ()->Unit callback, delegating to ManageActions.performPrimary.
 */
package com.fensaren.phone_manage.manage.ui.page

import actions.ManageActions

object OpenPlusSubscriptionAction: ()->Unit {
    override fun invoke() {
        ManageActions.performPrimary()
    }
}

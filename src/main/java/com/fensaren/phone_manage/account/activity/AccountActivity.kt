/*
 * Routed screen that asks its AccountViewModel to initialise the page, then shows AccountPage.
 */
package com.fensaren.phone_manage.account.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_manage.account.view_model.AccountViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
@Route(path = "/phone_manage/account")
class AccountActivity : Hilt_AccountActivity() {

    override fun getPageName() = "account_setting"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val vm: AccountViewModel by viewModels()
        // The ViewModel outlives configuration changes, so initPage runs again on the same
        // instance whenever onCreate repeats.
        vm.initPage()
        setContent {
            AccountPage()
        }
    }
}

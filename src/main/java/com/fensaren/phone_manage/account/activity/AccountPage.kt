/*
 * Shows the signed-in account as a closable white page with three rows. The nickname and username
 * come from AccountViewModel's state, and the page only reads them. The last row opens the
 * password page by its route path.
 */
package com.fensaren.phone_manage.account.activity

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_manage.R
import com.fensaren.phone_manage.account.view_model.AccountViewModel
import manageui.SettingRow
import navigation.Routes
import topbar.closingTopBar

/** The account's names, and the way to change its password. */
@Composable
internal fun AccountPage() {
    val viewModel = viewModel<AccountViewModel>()
    Scaffold(topBar = { closingTopBar(stringResource(R.string.manage_account)) }, backgroundColor = Color.White) {
        Column(Modifier.padding(it)) {
            SettingRow(stringResource(R.string.manage_nickname), viewModel.nickname.value)
            SettingRow(stringResource(R.string.manage_username), viewModel.username.value)
            SettingRow(stringResource(R.string.manage_modify_password)) {
                // The path is a plain string, so it has to match the password page's registered
                // route exactly.
                Routes.open(Routes.build("/phone_manage/modify_password"))
            }
        }
    }
}

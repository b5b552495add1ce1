/*
 * Opens the account deletion route and hands its entire UI to AccountDeleteContents; the activity
 * itself keeps no state and handles no events.
 */
package com.fensaren.phone_manage.manage.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import com.alibaba.android.arouter.facade.annotation.Route
import manageui.AccountDeleteContents

@Route(path = "/phone_manage/account_delete")
class AccountDeleteActivity : Hilt_AccountDeleteActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent(
            content = AccountDeleteContents.content(),
        )
    }
}

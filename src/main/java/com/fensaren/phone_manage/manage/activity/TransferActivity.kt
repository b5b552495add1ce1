/*
 * Opens the transfer route and shows TransferContents as its whole Compose screen; the activity
 * adds no state, view model or event handling.
 */
package com.fensaren.phone_manage.manage.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import com.alibaba.android.arouter.facade.annotation.Route
import manageui.TransferContents

@Route(path = "/phone_manage/transfer")
class TransferActivity : Hilt_TransferActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent(
            content = TransferContents.content(),
        )
    }
}

/*
 * Shows the message center screen, reachable through the router path below: onCreate sets the
 * shared Compose content and then asks the view model to load its data.
 */
package com.fensaren.phone_manage.message_center.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_manage.message_center.MessageCenterViewModel
import dagger.hilt.android.AndroidEntryPoint
import messagecenterui.MessageCenterScreens

@AndroidEntryPoint
@Route(path = "/phone_manage/message_center")
class MessageCenterActivity : Hilt_MessageCenterActivity() {
    val viewModel by viewModels<MessageCenterViewModel>()

    override fun getPageName(): String  = "message"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent(content = MessageCenterScreens.content)
        // This runs on every onCreate, including recreation after a configuration change, so the
        // load is repeated on the view model that viewModels() keeps.
        viewModel.loadData()
    }
}

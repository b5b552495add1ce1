/*
 * Shows the shop selection screen and closes it with a success result once the view model emits a
 * switch_shop event. The view model is set up before the content is set, and event collection
 * starts last, tied to the activity lifecycle.
 */
package com.fensaren.phone_manage.manage.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_manage.manage.view_model.SelectShopViewModel
import manageui.SelectShopContents

@Route(path = "/phone_manage/select_shop")
class SelectShopActivity : Hilt_SelectShopActivity() {
    val viewModel: SelectShopViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel.initPage()

        setContent(
            content = SelectShopContents.content(),
        )
        collectEvent()
    }

    fun collectEvent() {
        lifecycleScope.launchWhenCreated {
            viewModel.events.collect {
                // Null events are skipped, and any event name other than switch_shop is ignored.
                it ?: return@collect
                when (it.event) {
                    "switch_shop" -> {
                        setResult(RESULT_OK)
                        this@SelectShopActivity.finish()
                    }
                }
            }
        }
    }
}

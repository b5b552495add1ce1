/*
 * Routed screen that shows ModifyPasswordPage and listens to its ViewModel's event stream, showing
 * a success toast and closing on "save_success".
 */
package com.fensaren.phone_manage.account.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.phone_manage.R
import com.fensaren.phone_manage.account.view_model.ModifyPasswordViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
@Route(path = "/phone_manage/modify_password")
class ModifyPasswordActivity : Hilt_ModifyPasswordActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            ModifyPasswordPage()
        }
        // Collection starts after the content is set, and the ViewModel is only fetched when the
        // coroutine first reads it.
        collectEvent()
    }

    fun collectEvent() {
        val vm: ModifyPasswordViewModel by viewModels()
        // Collection runs in lifecycleScope, so it is cancelled when the activity is destroyed.
        lifecycleScope.launchWhenCreated {
            vm.events.collect { event ->
                when (event?.event) {
                    "save_success" -> {
                        ToastUtils.showShort(R.string.common_success)
                        finish()
                    }
                }
            }
        }
    }
}

/*
 * Builds the settings screen after preparing two view models: the experience mode one is loaded,
 * and the settings one is given this activity, before SettingContents is set.
 */
package com.fensaren.phone_manage.manage.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_common.experience_mode.view_model.ExperienceModeSettingViewModel
import com.fensaren.phone_manage.manage.view_model.SettingViewModel
import manageui.SettingContents

@Route(path = "/phone_manage/setting")
class SettingActivity : Hilt_SettingActivity() {
    val settingViewModel: SettingViewModel by viewModels()
    override fun getPageName(): String =
        "setting"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Declared locally, but viewModels() still ties the instance to this activity, so it
        // outlives this method.
        val experienceModeViewModel: ExperienceModeSettingViewModel by viewModels()
        experienceModeViewModel.load()
        settingViewModel.setup(this)

        setContent(
            content = SettingContents.content(),
        )
    }
}

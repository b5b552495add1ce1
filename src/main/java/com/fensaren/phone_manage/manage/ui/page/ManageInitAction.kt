package com.fensaren.phone_manage.manage.ui.page

import config.RemoteConfig as AppConfig

/**
 * Can be passed wherever a () -> Unit is expected. Every call invokes AppConfig.fetchRemoteConfig.
 */
object ManageInitAction : () -> Unit {
    override fun invoke() {
        AppConfig.fetchRemoteConfig()
    }
}

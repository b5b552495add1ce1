package com.fensaren.phone_manage.manage.ui.page

import config.RemoteConfig

/**
 * Can be passed wherever a () -> Unit is expected. Every call invokes RemoteConfig.fetchRemoteConfig.
 */
object ManageInitAction : () -> Unit {
    override fun invoke() {
        RemoteConfig.fetchRemoteConfig()
    }
}

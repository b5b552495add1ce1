/*
 * Bound service that polls through one PollBinder. Binding reads shop id, platform and cancel flag
 * from intent extras. Creation first restarts polling for each platform left in PollStore's
 * pending list, using the saved shop id. Destruction stops polling; the companion's bound flag is
 * set by the connection callbacks and cleared on destroy.
 */
package com.fensaren.data.delivery.common.service

import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import dagger.hilt.android.AndroidEntryPoint
import logging.Logger
import polling.PollBinder
import polling.PollStore

@AndroidEntryPoint
class PollService : Hilt_PollService() {
    private val poller = PollBinder()

    companion object {
        private var bound = false
        private val connection = PollConnection()
    }

    override fun onBind(intent: Intent?): IBinder? {
        val shopId = intent?.getStringExtra("shopId")
        val platform = intent?.getStringExtra("platform")
        // Defaults to true if the extra is absent. A null intent gives null, which the
        // `== true` below turns into false.
        val isNeedCancel = intent?.getBooleanExtra("isCancel", true)

        // Missing extras become empty strings; onCreate later uses PollStore.savedShopId() as the
        // shop id for pending platforms.
        PollStore.saveShopId(shopId ?: "")
        poller.startPolling(shopId ?: "", platform ?: "", isNeedCancel == true)

        return poller
    }

    override fun onCreate() {
        if (!PollStore.pendingPlatforms().isEmpty()) {
            val deviceIds: MutableList<String> = mutableListOf()
            // The entries are copied first, so the loop runs over a snapshot independent of the
            // store's list; each restart passes a cancel flag of false.
            deviceIds.addAll(PollStore.pendingPlatforms())
            deviceIds.forEach { id -> poller.startPolling(PollStore.savedShopId(), id, false) }
        }

        // This runs even when nothing was pending, so the list is empty after every creation.
        PollStore.pendingPlatforms().clear()
        super.onCreate()
    }

    override fun onDestroy() {
        poller.stopPolling()
        bound = false
        Logger.instance.log("PollService", "PollService onDestroy")
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return super.onStartCommand(intent, flags, startId)
    }

    class PollConnection : ServiceConnection {
        var binder: PollBinder? = null

        /**
         * Bound is set before the null check, so a null binder still counts as bound but leaves
         * binder unchanged.
         */
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            bound = true

            if (binder == null) {
                return
            }

            // This cast holds because onBind returns a PollBinder; any other binder type would
            // throw ClassCastException.
            this.binder = binder as PollBinder
            Logger.instance.log("PollService", "onServiceConnected")
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            Logger.instance.log("PollService", "onServiceDisconnected")
            bound = false
        }
    }
}

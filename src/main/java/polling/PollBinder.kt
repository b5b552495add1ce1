package polling

import android.os.Binder
import com.blankj.utilcode.util.Utils
import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.data.delivery.go_food.GoFoodRepository
import com.fensaren.data.delivery.go_food.model.OrderType
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import logging.Logger

/**
 * The binder of PollService: polls each delivery platform it is started for, fetching the
 * platform's orders page by page and pushing them to the backend, until stopped.
 */
class PollBinder : Binder() {
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface PollEntryPoint {
        fun goFoodRepository(): GoFoodRepository
    }

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val polls = mutableMapOf<String, Job>()

    /** Starts polling [platform] for [shopId]; a poll already running is restarted when [isNeedCancel]. */
    @Synchronized
    fun startPolling(shopId: String, platform: String, isNeedCancel: Boolean) {
        if (platform != Platform.gofood.name) {
            Logger.error("PollService: no polling for platform '$platform'")
            return
        }
        if (polls[platform]?.isActive == true) {
            if (!isNeedCancel) return
            polls.remove(platform)?.cancel()
        }
        val repository = EntryPointAccessors.fromApplication(Utils.getApp(), PollEntryPoint::class.java).goFoodRepository()
        polls[platform] = scope.launch {
            while (isActive) {
                repository.querySyncOrderList(shopId)
                repository.requestAndPushOrderList(shopId, orderType = OrderType.ONGOING)
                delay(POLL_INTERVAL_MS)
            }
        }
    }

    /** Stops every poll; the platforms are kept in PollStore to resume with the next service. */
    @Synchronized
    fun stopPolling() {
        PollStore.pendingPlatforms().addAll(polls.filterValues { it.isActive }.keys)
        polls.clear()
        scope.cancel()
    }

    companion object {
        const val POLL_INTERVAL_MS = 10_000L
    }
}

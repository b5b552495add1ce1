package com.fensaren.phone_common.manage.call_service_notification.view_model

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import callservice.CallServiceEventBus
import com.fensaren.data.manage.model.CallServiceListItemModel
import com.fensaren.data.manage.repository.CallServiceRepository
import com.fensaren.data.user.repository.UserRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/** The waiter calls still pending, shared by one activity's notification and quick call-service view. */
@HiltViewModel
class CallServiceNotificationViewModel @Inject constructor(
    private val callServiceRepository: CallServiceRepository,
    private val userRepository: UserRepository,
) : ViewModel() {
    /** Pending calls, newest first; null until the first refresh. */
    var pendingCalls by mutableStateOf<Flow<PagingData<CallServiceListItemModel>>?>(null)
        private set

    /** A new call shows the notification; the user closes it. */
    var visible by mutableStateOf(false)
        private set

    init {
        viewModelScope.launch {
            // A new call carries its record id; a call handled elsewhere comes as null.
            CallServiceEventBus.events.collect { event ->
                if (event != null) visible = true
                refresh()
            }
        }
    }

    fun refresh() {
        viewModelScope.launch {
            val shopId = userRepository.getUserInfo()?.user?.shopId.orEmpty()
            pendingCalls = callServiceRepository.getCallServiceList(shopId, "unhandled").cachedIn(viewModelScope)
        }
    }

    fun close() {
        visible = false
    }
}

/*
 * Holds the list state for one call-service status. initPage loads the user, builds a paging flow
 * for that shop and status, and then marks loading done. The handling actions reuse the loaded
 * user's shop id and, on success, push events such as toasts and list refreshes to eventFlow.
 */
package com.fensaren.phone_manage.call_service.view_model

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn

import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.manage.model.CallServiceListItemModel
import com.fensaren.data.manage.repository.CallServiceRepository
import com.fensaren.data.user.model.User
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_manage.R

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

@HiltViewModel
internal class CallServiceViewModel @Inject constructor(
    private val callServiceRepository: CallServiceRepository,
    private val userRepository: UserRepository
) : ViewModel() {
    private var serviceStatus = ""

    private var user: User? = null

    /**
     * Null until initPage's coroutine assigns it, so getPagingData returns null before then.
     */
    private var pagingData: Flow<PagingData<CallServiceListItemModel>>? = null

    val loadState = mutableStateOf<LoadState>(LoadState.NoLoading)

    /** Every event reaches the collectors, also a refresh that equals the one before. */
    val eventFlow = MutableSharedFlow<EventModel<String>?>(extraBufferCapacity = 8)

    fun batchHandleCallServiceRecord(recordIdList: List<String>) {
        viewModelScope.launch {
            callServiceRepository.batchHandleRecords(
                shopId = user?.shopId ?: "", recordIdList = recordIdList
            ).onSuccess {
                emitRefreshOrderList()
            }
        }
    }

    fun getServiceStatus() = serviceStatus

    fun getPagingData() = pagingData

    fun initPage(status: String) {
        serviceStatus = status
        viewModelScope.launch {
            loadState.value = LoadState.Loading
            user = userRepository.getUserInfo()?.user
            pagingData = callServiceRepository.getCallServiceList(
                shopId = user?.shopId ?: "",
                serviceStatus = status
            )
            // Caching in viewModelScope lets a flow that is collected again reuse the pages
            // already loaded instead of fetching them anew.
            pagingData = pagingData?.cachedIn(viewModelScope)
            // Set only after pagingData is assigned, so Completed means getPagingData is ready to
            // read.
            loadState.value = LoadState.Completed
        }
    }

    fun emitRefreshOrderList() {
        // tryEmit never suspends. When eight events are already buffered for a slow collector it
        // returns false and the refresh is dropped, and with no collector the event is lost.
        eventFlow.tryEmit(EventModel(event = "refresh_order_list"))
    }

    fun updateCallServiceRecordStatus(recordId: String) {
        viewModelScope.launch {
            callServiceRepository.updateRecordStatus(shopId = user?.shopId ?: "", recordId = recordId)
                .onSuccess {
                    eventFlow.tryEmit(EventModel(event = "toast", data = StringUtils.getString(R.string.manage_mark_handled)))
                    emitRefreshOrderList()
                }
        }
    }
}

/*
 * Loads the open-price items for one order and exposes them as Compose state. initPage stores the
 * id and sets loadState to Loading. It then fetches the user's shop id and requests the list in
 * viewModelScope. A successful response replaces openPriceItems and sets Completed, and an
 * exception sets Error.
 */
package com.fensaren.phone_order.open_price.view_model

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.fensaren.data.order.model.detail_v2.OpenPriceListModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.LoadState

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.launch

@HiltViewModel
class OpenPriceDishConfirmViewModel @Inject constructor(
    private val orderRepository: OrderRepository,
    private val userRepository: UserRepository,
): ViewModel() {

    val openPriceItems = mutableStateListOf<OpenPriceListModel>()

    var loadState = mutableStateOf<LoadState>(LoadState.NoLoading)
        private set

    var orderId: String = ""
        private set

    fun initPage(orderId: String) {
        this.orderId = orderId
        loadState.value = LoadState.Loading
        viewModelScope.launch {
            val userInfo = userRepository.getUserInfo()
            // A missing user, or a user without a shop id, falls back to an empty shop id, and the
            // request is still sent.
            val shopId = userInfo?.user?.shopId ?: ""
            val resp = orderRepository.getOpenPriceList(shopId = shopId, orderId = orderId)
            if (resp.isSuccess) {
                val data = resp.getOrNull()
                // Clearing first means a repeated initPage replaces the items instead of appending
                // to them, and null or empty items leave the list empty.
                openPriceItems.clear()
                data?.items?.let {
                    if (it.isNotEmpty())
                        openPriceItems.addAll(it)
                }
                loadState.value = LoadState.Completed
            }
            if (resp.exceptionOrNull() != null) {
                loadState.value = LoadState.Error
            }
        }
    }

}

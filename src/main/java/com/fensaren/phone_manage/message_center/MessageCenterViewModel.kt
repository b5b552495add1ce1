/*
 * Loads the shop's version records into messages and reports progress through loadState. loadState
 * moves from Loading to Empty, Completed or Error. loadData can run again to refresh; the list is
 * only replaced on success, so a failed reload keeps the old messages while loadState shows Error.
 */
package com.fensaren.phone_manage.message_center

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.shop.model.ShopVersionItemModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.LoadState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

/** The shop's messages: the state of its subscription plan (active until, or expired). */
@HiltViewModel
class MessageCenterViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository,
) : ViewModel() {
    val messages = mutableStateListOf<ShopVersionItemModel>()
    val loadState = mutableStateOf(LoadState.NoLoading)

    fun loadData() {
        viewModelScope.launch {
            loadState.value = LoadState.Loading
            val user = userRepository.getUserInfo()?.user
            // Without a user the shop id is empty; the second argument is always passed empty.
            shopRepository.getShopVersion(user?.shopId.orEmpty(), "")
                .onSuccess {
                    messages.clear()
                    messages.addAll(it.items.orEmpty())
                    // Decided after the list is replaced, so a response with no items, or with
                    // null items, shows the empty state.
                    loadState.value = if (messages.isEmpty()) LoadState.Empty else LoadState.Completed
                }
                .onFailure { loadState.value = LoadState.Error }
        }
    }
}

/*
 * Loads the shops that belong to the current user's supplier into Compose state and lets the user
 * switch the active shop. initPage reads the stored user info, marks that user's shop as selected,
 * fetches the supplier's shops and turns the result into a load state. selectShop changes the
 * selection at once, then saves the user info with the new shop id and name, calls refreshShopInfo
 * and publishes a "switch_shop" event. Call initPage before selectShop, because selectShop
 * compares each item with the selection that initPage sets.
 */
package com.fensaren.phone_manage.manage.view_model

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.shop.model.SupplierShopsItemModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_common.model.LoadState
import kotlinx.coroutines.flow.MutableStateFlow
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import shop.refreshShopInfo

@HiltViewModel
class SelectShopViewModel @Inject constructor(
    private val shopRepository: ShopRepository,
    private val userRepository: UserRepository,
) : ViewModel() {

    /**
     * Holds the last non-empty list that loaded successfully; each success replaces its contents,
     * and an Error leaves them as they were.
     */
    val shops = mutableStateListOf<SupplierShopsItemModel>()
    var loadState = mutableStateOf(LoadState.NoLoading)
        private set
    var selectedShopId = mutableStateOf("")
        private set
    /**
     * Null until the first shop switch, then holds the latest event for collectors.
     */
    val events = MutableStateFlow<EventModel<String>?>(null)

    fun initPage() {
        viewModelScope.launch {
            // Show loading
            loadState.value = LoadState.Loading

            val user = userRepository.getUserInfo()?.user
            // If the user or its shopId is missing, the selection stays empty and no listed shop
            // matches it.
            selectedShopId.value = user?.shopId ?: ""

            // If no user info is stored, an empty supplier id is still sent to the request.
            val supplierId = user?.supplierId ?: ""

            // Get the supplier's shops
            val result = shopRepository.getSupplierShops(supplierId)
            result.onSuccess {
                // Show error
                if (it?.isEmpty() != false) {
                    loadState.value = LoadState.Error
                    // Because onSuccess takes an inline lambda, this return leaves the whole
                    // coroutine and skips the Completed state.
                    return@launch
                }

                shops.clear()
                // The !! cannot throw here, because a null list already returned above.
                shops.addAll(it!!.toMutableList())

                loadState.value = LoadState.Completed
            }.onFailure {
                loadState.value = LoadState.Error
            }
        }
    }

    fun selectShop(item: SupplierShopsItemModel) {
        // Tapping the shop that is already selected does nothing: there is no save, no refresh and
        // no event.
        if (item.shop_id == selectedShopId.value) return

        // The selection changes before the coroutine runs. If no user info is stored, only the
        // selection changes and nothing is saved.
        selectedShopId.value = item.shop_id

        viewModelScope.launch {
            // Switch to new shop
            val token = userRepository.getUserInfo() ?: return@launch
            // copy keeps all other token and user fields and replaces only shopId and name.
            userRepository.saveUserInfo(
                token.copy(
                    user = token.user.copy(
                        shopId = item.shop_id,
                        name = item.name
                    )
                )
            )

            refreshShopInfo(
                shopId = item.shop_id,
                userRepository = userRepository,
                shopRepository = shopRepository,
            )

            // Published only after the user info has been saved and refreshShopInfo has returned.
            events.value = EventModel("switch_shop")
        }
    }
}

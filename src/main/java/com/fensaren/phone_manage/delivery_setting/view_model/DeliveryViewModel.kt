package com.fensaren.phone_manage.delivery_setting.view_model

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.ApiEnvironment
import com.fensaren.data.delivery.common.net.request
import com.fensaren.data.delivery.go_food.GoFoodRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

/** GoFood for this shop: whether it is connected, connecting it with the code GoFood sends, opening or closing the outlet. */
@HiltViewModel
class DeliveryViewModel @Inject constructor(
    private val goFoodRepository: GoFoodRepository,
) : ViewModel() {
    val connected = mutableStateOf(false)
    val code = mutableStateOf("")
    val codeError = mutableStateOf(false)

    /** Whether the outlet was last opened (true) or closed (false) from here; null before that. */
    val isOpen = mutableStateOf<Boolean?>(null)

    private val api get() = goFoodRepository.goFoodApi
    private fun restaurant() = mapOf("restaurant_id" to ApiEnvironment.getRestaurantId())

    fun load() {
        viewModelScope.launch {
            connected.value = goFoodRepository.getDeliveryPlatformStatus().getOrNull()?.data?.status == "connected"
        }
    }

    fun resendCode() {
        viewModelScope.launch { request { api.reSendValidateCode(restaurant()) } }
    }

    fun checkCode() {
        viewModelScope.launch {
            val ok = request { api.checkValidateCode(restaurant() + ("code" to code.value.trim())) }?.isSuccess == true
            codeError.value = !ok
            if (ok) load()
        }
    }

    fun changeShopStatus(open: Boolean) {
        viewModelScope.launch {
            request { api.changeShopStatus(ApiEnvironment.environment, restaurant() + ("is_open" to open.toString())) }
                ?.let { isOpen.value = open }
        }
    }
}

package com.fensaren.phone_manage.manage.view_model

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.shop.model.FeatureSettingModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.model.User
import com.fensaren.data.user.model.isRoleSupplier
import com.fensaren.data.user.repository.UserRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

/** The manage tab: the signed-in user's rights and the shop's name, code and turned-on modules. */
@HiltViewModel
class ManageViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository,
) : ViewModel() {
    var user by mutableStateOf<User?>(null)
        private set
    var featureSetting by mutableStateOf<FeatureSettingModel?>(null)
        private set
    val settingsVisible = mutableStateOf(false)
    val arrowVisible = mutableStateOf(false)
    val shopName = mutableStateOf("")
    val storeCode = mutableStateOf("")

    /** Who is signed in: the entries follow their permissions; a supplier may switch shops. */
    fun loadUser() {
        viewModelScope.launch {
            val current = userRepository.getUserInfo()?.user
            user = current
            settingsVisible.value = !current?.permissions.isNullOrEmpty()
            arrowVisible.value = current.isRoleSupplier()
        }
    }

    /** The shop's name and store code, and the modules it has turned on. */
    fun loadShopInfo() {
        viewModelScope.launch {
            val current = userRepository.getUserInfo()?.user ?: return@launch
            shopName.value = current.shopName
            shopRepository.getShopInfoById(current.shopId, current.supplierId).onSuccess {
                shopName.value = it.name.orEmpty()
                storeCode.value = it.store_code.orEmpty()
            }
            featureSetting = shopRepository.updateShopModuleSettingCache(current.shopId)?.feature_setting
        }
    }
}

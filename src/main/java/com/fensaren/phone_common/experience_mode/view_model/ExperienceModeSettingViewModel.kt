package com.fensaren.phone_common.experience_mode.view_model

import androidx.lifecycle.viewModelScope
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

/** Experience mode on the settings page: its info is loaded when the page opens. */
@HiltViewModel
class ExperienceModeSettingViewModel @Inject constructor(
    userRepository: UserRepository,
    shopRepository: ShopRepository,
) : ExperienceModeBaseViewModel(userRepository, shopRepository) {
    fun load() {
        viewModelScope.launch { loadExperienceInfo() }
    }
}

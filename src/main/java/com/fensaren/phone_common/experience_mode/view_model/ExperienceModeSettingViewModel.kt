package com.fensaren.phone_common.experience_mode.view_model

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.shop.model.ExperienceModeInfoModel
import com.fensaren.data.shop.repository.ShopRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

/** The trial ("experience") mode of the signed-in account, as the settings page shows it. */
@HiltViewModel
class ExperienceModeSettingViewModel @Inject constructor(
    private val shopRepository: ShopRepository,
) : ViewModel() {
    val info = mutableStateOf<ExperienceModeInfoModel?>(null)

    fun load() {
        viewModelScope.launch {
            shopRepository.getExperienceModeInfo().onSuccess { info.value = it }
        }
    }
}

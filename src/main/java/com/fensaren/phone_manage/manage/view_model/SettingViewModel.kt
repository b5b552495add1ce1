/*
 * Fills the settings page's three texts. The version is set at once from the package manager. The
 * user and shop names follow once the user info arrives, and stay empty if there is none.
 */
package com.fensaren.phone_manage.manage.view_model

import android.app.Activity
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.user.repository.UserRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

/** The settings page: who is signed in, at which shop, and the app's version. */
@HiltViewModel
class SettingViewModel @Inject constructor(
    private val userRepository: UserRepository,
) : ViewModel() {
    val userName = mutableStateOf("")
    val shopName = mutableStateOf("")
    val version = mutableStateOf("")

    fun setup(activity: Activity) {
        // Reads this app's own package info. A null versionName shows as an empty string. Calling
        // setup again just sets the same values again.
        version.value = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName.orEmpty()
        viewModelScope.launch {
            userRepository.getUserInfo()?.user?.let {
                userName.value = it.name
                shopName.value = it.shopName
            }
        }
    }
}

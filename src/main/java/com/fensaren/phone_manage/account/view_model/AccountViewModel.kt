/*
 * Exposes a nickname and username as Compose state, filled by initPage from the repository's user
 * info inside viewModelScope; both stay empty strings until that call returns a user.
 */
package com.fensaren.phone_manage.account.view_model

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.user.repository.UserRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
internal class AccountViewModel @Inject constructor(
    private val repository: UserRepository
) : ViewModel() {
    val nickname = mutableStateOf("")
    val username = mutableStateOf("")

    fun initPage() {
        viewModelScope.launch {
            val info = repository.getUserInfo()
            // A null info or user leaves both values unchanged; the qualified this targets these
            // fields, which the user's own properties shadow.
            info?.user?.run {
                this@AccountViewModel.nickname.value = nickname
                this@AccountViewModel.username.value = username
            }
        }
    }
}

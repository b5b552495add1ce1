/*
 * Keeps the signed-in session as JSON under one key through SpUtils, mirrors its token into
 * TokenHolder and wraps the account calls. Construction, save and clear each update TokenHolder,
 * so its token follows the stored session; each read decodes the stored JSON again.
 */
package com.fensaren.data.user.repository

import android.content.Context
import api.UserApi
import com.fensaren.data.call
import com.fensaren.data.done
import com.fensaren.data.user.exception.OldPasswordIncorrectException
import com.fensaren.data.user.model.LoginInfoModel
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import preferences.SpUtils
import session.TokenHolder

/**
 * The signed-in user, kept on the phone from sign-in until sign-out; its token is the one the
 * backend calls send.
 */
@Singleton
class UserRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val userApi: UserApi,
) {
    private val gson = Gson()

    init {
        // Restores the token of a session saved earlier, so TokenHolder holds it as soon as the
        // repository exists.
        readUserInfo()?.let { TokenHolder.token = it.token }
    }

    /**
     * An empty string, the default for a missing key, means nobody is signed in and gives null.
     */
    private fun readUserInfo(): LoginInfoModel? =
        SpUtils.getString(context, KEY, "").takeIf { it.isNotEmpty() }
            ?.let { gson.fromJson(it, LoginInfoModel::class.java) }

    /** The signed-in session, or null when nobody is signed in. */
    suspend fun getUserInfo(): LoginInfoModel? = readUserInfo()

    suspend fun saveUserInfo(info: LoginInfoModel) {
        SpUtils.putString(context, KEY, gson.toJson(info))
        TokenHolder.token = info.token
    }

    suspend fun clearUserInfo() {
        SpUtils.removeValue(context, KEY)
        TokenHolder.token = ""
    }

    suspend fun deleteAccount(): Result<Unit> = call { userApi.deleteAccount() }.done()

    suspend fun updatePassword(oldPassword: String, newPassword: String): Result<Unit> =
        call { userApi.updatePassword(oldPassword, newPassword) }.done {
            // Only code 10104 becomes OldPasswordIncorrectException; for any other code this block
            // returns null.
            if (it == OLD_PASSWORD_INCORRECT) OldPasswordIncorrectException() else null
        }

    companion object {
        private const val KEY = "user_login_info"
        const val OLD_PASSWORD_INCORRECT = 10104
    }
}

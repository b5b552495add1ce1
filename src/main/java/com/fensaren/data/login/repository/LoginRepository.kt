package com.fensaren.data.login.repository

import api.LoginApi
import api.UserApi
import com.fensaren.data.call
import com.fensaren.data.result
import com.fensaren.data.user.model.LoginInfoModel
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.project_common.net.CommonApiException
import javax.inject.Inject
import javax.inject.Singleton
import session.TokenHolder

/** Signs in and out; the signed-in user is filled from the backend and kept by UserRepository. */
@Singleton
class LoginRepository @Inject constructor(
    private val loginApi: LoginApi,
    private val userApi: UserApi,
    private val userRepository: UserRepository,
) {
    suspend fun login(username: String, password: String): Result<LoginInfoModel> {
        val token = call { loginApi.login(username, password) }.result()
            .getOrElse { return Result.failure(it) }.token
        if (token.isEmpty()) return Result.failure(CommonApiException())
        TokenHolder.token = token
        val user = call { userApi.getUserInfo() }.result().getOrElse {
            TokenHolder.token = ""
            return Result.failure(it)
        }
        val info = LoginInfoModel(token, user)
        userRepository.saveUserInfo(info)
        return Result.success(info)
    }

    /** Ends the session on the backend (when it can) and forgets the user here. */
    suspend fun logout() {
        call { loginApi.logout() }
        userRepository.clearUserInfo()
    }
}

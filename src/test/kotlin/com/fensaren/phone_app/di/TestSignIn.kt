package com.fensaren.phone_app.di

import com.fensaren.data.login.repository.LoginRepository
import com.fensaren.data.user.repository.UserRepository
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment

/** Signs in through the login API as a seeded user of the backend stand-in, as the app's sign-in keeps it. */
fun signIn(username: String, password: String) = runBlocking {
    val retrofit = NetworkModule.retrofit(NetworkModule.okHttpClient(), NetworkModule.gson())
    val users = UserRepository(RuntimeEnvironment.getApplication(), ApiModule.userApi(retrofit))
    LoginRepository(ApiModule.loginApi(retrofit), ApiModule.userApi(retrofit), users).login(username, password).getOrThrow()
}

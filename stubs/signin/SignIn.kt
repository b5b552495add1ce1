// Stand-in for the sign-in service: the program has no sign-in screen here, so the start and the
// tests sign the app in as a seeded user of the backend stand-in (stubs/server/seed.json) through
// the program's own LoginRepository, which keeps the session as after a real sign-in.
package stubs.signin

import android.content.Context
import api.LoginApi
import api.UserApi
import com.fensaren.data.login.repository.LoginRepository
import com.fensaren.data.user.model.LoginInfoModel
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_app.di.NetworkModule
import kotlinx.coroutines.runBlocking

object SignIn {
    fun signIn(context: Context, username: String = "owner", password: String = "owner123"): LoginInfoModel = runBlocking {
        val retrofit = NetworkModule.retrofit(NetworkModule.okHttpClient(), NetworkModule.gson())
        val userApi = retrofit.create(UserApi::class.java)
        LoginRepository(retrofit.create(LoginApi::class.java), userApi, UserRepository(context.applicationContext, userApi))
            .login(username, password).getOrThrow()
    }
}

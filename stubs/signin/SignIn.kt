// Stand-in for the sign-in service: the program has no sign-in screen here, so the start and the
// tests sign the app in as a seeded user of the backend stand-in (stubs/server/seed.json) through
// the program's own LoginRepository, which keeps the session as after a real sign-in.
package stubs.signin

import android.content.Context
import com.fensaren.data.login.repository.LoginRepository
import com.fensaren.data.user.model.LoginInfoModel
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import kotlinx.coroutines.runBlocking

object SignIn {
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface SignInEntryPoint {
        fun loginRepository(): LoginRepository
    }

    fun signIn(context: Context, username: String = "owner", password: String = "owner123"): LoginInfoModel = runBlocking {
        EntryPointAccessors.fromApplication(context, SignInEntryPoint::class.java).loginRepository()
            .login(username, password).getOrThrow()
    }
}

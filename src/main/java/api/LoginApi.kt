/*
 * Declares Retrofit calls that sign in with a username and password sent as query parameters, and
 * sign out.
 */
package api

import com.fensaren.data.user.model.LoginInfoModel
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.POST
import retrofit2.http.Query

@JvmSuppressWildcards
interface LoginApi {
    /** Signs in; the answer's token authorizes the later calls. */
    @POST("login/login")
    suspend fun login(
        @Query("username") username: String,
        @Query("password") password: String,
    ): BaseModel<LoginInfoModel>

    /**
     * Takes no parameters of its own.
     */
    @POST("login/logout")
    suspend fun logout(): BaseModel<Any?>
}

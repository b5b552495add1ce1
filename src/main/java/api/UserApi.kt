/*
 * User account endpoints; each is a suspending POST wrapped in BaseModel.
 */
package api

import com.fensaren.data.user.model.User
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.POST
import retrofit2.http.Query

@JvmSuppressWildcards
interface UserApi {
    /** The user the Authorization token belongs to. */
    @POST("user/getUserInfo")
    suspend fun getUserInfo(): BaseModel<User>

    @POST("user/deleteAccount")
    suspend fun deleteAccount(): BaseModel<Any?>

    /**
     * Both passwords travel as URL query parameters, not in a body.
     */
    @POST("user/updatePassword")
    suspend fun updatePassword(
        @Query("old_password") oldPassword: String,
        @Query("new_password") newPassword: String,
    ): BaseModel<Any?>
}

/*
 * Declares Retrofit calls that read the experience-mode info and send an action string; neither
 * call takes a shop id.
 */
package api

import com.fensaren.data.shop.model.ExperienceModeInfoModel
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.POST
import retrofit2.http.Query

@JvmSuppressWildcards
interface ExperienceModeApi {
    @POST("experienceMode/experienceModeInfo")
    suspend fun experienceModeInfo(): BaseModel<ExperienceModeInfoModel>

    @POST("experienceMode/requestAction")
    suspend fun requestAction(@Query("action") action: String): BaseModel<Any?>
}

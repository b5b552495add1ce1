/*
 * Declares the Retrofit endpoints for tables: each is a suspending POST whose answer comes wrapped
 * in BaseModel. Most send their arguments as a JSON body map. getTableDetail and
 * queryTableStatusCount instead put shop_id (and order_id) in the URL query, so those requests
 * have no body.
 */
package api

import com.fensaren.data.model.ItemListModel
import com.fensaren.data.table.model.ChangeTableResultModel
import com.fensaren.data.table.model.EmptyTableListModel
import com.fensaren.data.table.model.PhoneTableDetailModel
import com.fensaren.data.table.model.TableFilterGroupListItemModel
import com.fensaren.data.table.model.TableListModel
import com.fensaren.data.table.model.TableScanModel
import com.fensaren.data.table.model.TableSimpleInfoModel
import com.fensaren.data.table.model.TableStatusListModel
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Without this, Map<String, Any?> parameters compile to a wildcard type, and Retrofit refuses
 * wildcards in parameter types.
 */
@JvmSuppressWildcards
interface TableApi {
    @POST("table/changeOrderTable")
    suspend fun changeOrderTable(@Body params: Map<String, Any?>): BaseModel<ChangeTableResultModel>

    /**
     * The payload is left untyped as Any?, so callers get the code and msg but no typed data.
     */
    @POST("table/closeTable")
    suspend fun closeTable(@Body params: Map<String, Any?>): BaseModel<Any?>

    /**
     * Both ids go as query parameters on a POST with no body.
     */
    @POST("table/getTableDetail")
    suspend fun getTableDetail(@Query("order_id") orderId: String, @Query("shop_id") shopId: String): BaseModel<PhoneTableDetailModel>

    @POST("table/getTableFilterGroupList")
    suspend fun getTableFilterGroupList(@Body params: Map<String, Any?>): BaseModel<ItemListModel<TableFilterGroupListItemModel>>

    @POST("table/getTableListNoPaging")
    suspend fun getTableListNoPaging(@Body params: Map<String, Any?>): BaseModel<TableListModel>

    @POST("table/queryAllEmptyTableList")
    suspend fun queryAllEmptyTableList(@Body params: Map<String, Any?>): BaseModel<EmptyTableListModel>

    @POST("table/queryTableScanResult")
    suspend fun queryTableScanResult(@Body params: Map<String, Any?>): BaseModel<TableScanModel>

    @POST("table/queryTableSimpleInfo")
    suspend fun queryTableSimpleInfo(@Body params: Map<String, Any?>): BaseModel<TableSimpleInfoModel>

    @POST("table/queryTableStatusCount")
    suspend fun queryTableStatusCount(@Query("shop_id") shopId: String): BaseModel<TableStatusListModel>

    @POST("table/returnDishes")
    suspend fun returnDishes(@Body params: Map<String, Any?>): BaseModel<Any?>
}

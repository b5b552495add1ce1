/*
 * Wraps the table endpoints of TableApi so that callers get a Kotlin Result instead of exceptions.
 * Each suspend call follows the same path: it builds arguments, calls the API on the IO
 * dispatcher, and converts any thrown error into a response object through ApiException. It then
 * checks the response's code, which must be 0, and usually also checks for non-null data. The
 * paged list is the exception: it hands TableApi to TableListPagingSource behind a Pager. The two
 * private helpers return the raw BaseModel and leave the check to their caller.
 */
package com.fensaren.data.table.repository

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import api.TableApi
import session.SessionManager
import com.fensaren.data.table.data_source.TableListPagingSource
import com.fensaren.data.table.model.ChangeTableResultModel
import com.fensaren.data.table.model.EmptyTableListModel
import com.fensaren.data.table.model.PhoneTableDetailModel
import com.fensaren.data.table.model.TableFilterGroupListItemModel
import com.fensaren.data.table.model.TableListItemModel
import com.fensaren.data.table.model.TableListModel
import com.fensaren.data.table.model.TableScanModel
import com.fensaren.data.table.model.TableSimpleInfoModel
import com.fensaren.data.table.model.TableStatusListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.CommonApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import javax.inject.Inject
import javax.inject.Singleton

// 远程仓库：直接调用WebApi
@Singleton
class TableRepository @Inject constructor(private val tableApi: TableApi) {

    /**
     * 更换餐桌
     */
    suspend fun changeOrderTable(
        shopId: String,
        orderId: String,
        targetTableId: String
    ): Result<ChangeTableResultModel> {
        // Keys are the snake_case field names the API call receives. All three IDs are passed
        // through as given, with no blank check.
        val params = mapOf(
            "shop_id" to shopId,
            "order_id" to orderId,
            "target_table_id" to targetTableId
        )

        // Runs the call on the IO dispatcher. Any failure is turned into a response by
        // ApiException.from(e).toResponse(), so network and HTTP failures reach the same code and
        // data check below. A 401 also logs the user out first.
        val response = withContext(Dispatchers.IO) {
            try {
                tableApi.changeOrderTable(params)
            } catch (e: Throwable) {
                e.printStackTrace()
                if (e is HttpException && e.code() == ApiException.UNAUTHORIZED) {
                    SessionManager.logout()
                }
                ApiException.from(e).toResponse()
            }
        }

        // Success needs both code 0 and non-null data, so a response of code 0 with null data
        // still fails. That failure carries a CommonApiException without the server's msg.
        return if (response.code == 0 && response.data != null) {
            Result.success(response.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * 关台
     */
    suspend fun closeTable(
        shopId: String,
        tableId: String
    ): Result<Nothing?> {
        val params = mapOf(
            "shop_id" to shopId,
            "table_id" to tableId
        )

        val response = withContext(Dispatchers.IO) {
            try {
                tableApi.closeTable(params)
            } catch (e: Throwable) {
                e.printStackTrace()
                if (e is HttpException && e.code() == ApiException.UNAUTHORIZED) {
                    SessionManager.logout()
                }
                ApiException.from(e).toResponse()
            }
        }

        // Only the code is checked, because no payload is expected; success holds null. Unlike
        // changeOrderTable, the failure here keeps response.msg for the caller.
        return if (response.code == 0) {
            Result.success(null)
        } else {
            Result.failure(CommonApiException(response.msg))
        }
    }

    suspend fun getTableDetail(
        orderId: String,
        shopId: String
    ): Result<PhoneTableDetailModel> {
        // The IDs are passed as separate arguments rather than as a map, so their order matters:
        // orderId comes first, then shopId.
        val response = withContext(Dispatchers.IO) {
            try {
                tableApi.getTableDetail(orderId, shopId)
            } catch (e: Throwable) {
                e.printStackTrace()
                if (e is HttpException && e.code() == ApiException.UNAUTHORIZED) {
                    SessionManager.logout()
                }
                ApiException.from(e).toResponse()
            }
        }

        return if (response.code == 0 && response.data != null) {
            Result.success(response.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    suspend fun getTableFilterGroupList(
        shopId: String
    ): Result<List<TableFilterGroupListItemModel>> {
        val params = mapOf("shop_id" to shopId)
        val response = withContext(Dispatchers.IO) {
            try {
                tableApi.getTableFilterGroupList(params)
            } catch (e: Throwable) {
                e.printStackTrace()
                if (e is HttpException && e.code() == ApiException.UNAUTHORIZED) {
                    SessionManager.logout()
                }
                ApiException.from(e).toResponse()
            }
        }

        return if (response.code == 0 && response.data != null) {
            // Only the items list inside the data wrapper is returned. An empty list is still a
            // success.
            Result.success(response.data!!.items)
        } else {
            Result.failure(CommonApiException())
        }
    }

    suspend fun getTableListNoPaging(
        shopId: String,
        status: String? = null,
        groupId: String? = null,
        keyword: String = "",
        tableids: List<String>? = null,
        needTableOrderAmount: Boolean = true,
        pageNum: Int = 1,
        pageSize: Int = 200
    ): Result<TableListModel> {
        // The values mix String, Boolean and Int, and later lists, hence Any?. With the defaults
        // (page 1, size 200), one call returns at most the first 200 tables.
        val params = mutableMapOf<String, Any?>(
            "shop_id" to shopId,
            "need_table_order_amount" to needTableOrderAmount,
            "page_size" to pageSize,
            "page_num" to pageNum
        )
        // Optional filters are added only when they have content, so a blank keyword is left out
        // rather than sent as "". The keyword goes under table_num.
        if (keyword.isNotBlank()) {
            params["table_num"] = keyword
        }
        if (!groupId.isNullOrBlank()) {
            // A single group ID is sent wrapped in a one-item list. For example, groupId "7"
            // becomes group_ids = ["7"].
            params["group_ids"] = listOf(groupId)
        }
        // An empty list is left out the same way as null, so an empty tableids never sends a
        // filter for no tables.
        if (!tableids.isNullOrEmpty()) {
            params["table_ids"] = tableids
        }
        if (!status.isNullOrBlank()) {
            // Status is wrapped in a one-item list just like groupId.
            params["status"] = listOf(status)
        }

        val response = withContext(Dispatchers.IO) {
            try {
                tableApi.getTableListNoPaging(params)
            } catch (e: Throwable) {
                e.printStackTrace()
                if (e is HttpException && e.code() == ApiException.UNAUTHORIZED) {
                    SessionManager.logout()
                }
                ApiException.from(e).toResponse()
            }
        }
        return if (response.code == 0 && response.data != null) {
            Result.success(response.data!!)
        } else {
            // This failure keeps the server's msg, so callers can show why the list failed.
            Result.failure(CommonApiException(response.msg))
        }
    }

    fun getPagedTableList(
        queryParams: Map<String, Any?>,
        keyword: String?
    ): Flow<PagingData<TableListItemModel>> {
        // The page size of 20 appears in both PagingConfig and the source and should stay equal.
        // The factory builds a new TableListPagingSource on each call, as Pager requires after
        // invalidation. The same queryParams and keyword are captured for every source it builds.
        return Pager(
            config = PagingConfig(pageSize = 20),
            pagingSourceFactory = { TableListPagingSource(tableApi, queryParams, pageSize = 20, keyword = keyword) }
        ).flow
    }

    suspend fun queryTableScanResult(
        qrCode: String,
        tableId: String,
    ): Result<TableScanModel> {
        // The scanned QR content is sent under "code", together with the table it is checked
        // against.
        val params = mapOf(
            "code" to qrCode,
            "table_id" to tableId
        )
        val response = withContext(Dispatchers.IO) {
            try {
                tableApi.queryTableScanResult(params)
            } catch (e: Throwable) {
                e.printStackTrace()
                if (e is HttpException && e.code() == ApiException.UNAUTHORIZED) {
                    SessionManager.logout()
                }
                ApiException.from(e).toResponse()
            }
        }

        // A failure here carries response.msg, so a rejected scan can report the server's reason.
        return if (response.code == 0 && response.data != null) {
            Result.success(response.data!!)
        } else {
            Result.failure(CommonApiException(response.msg))
        }
    }

    suspend fun queryTableSimpleInfo(
        shopId: String,
        tableQrCode:  String
    ): Result<TableSimpleInfoModel> {
        // The QR content is sent under "table_code", scoped by shop_id.
        val params = mapOf("shop_id" to shopId, "table_code" to tableQrCode)
        val response = withContext(Dispatchers.IO) {
            try {
                tableApi.queryTableSimpleInfo(params)
            } catch (e: Throwable) {
                e.printStackTrace()
                if (e is HttpException && e.code() == ApiException.UNAUTHORIZED) {
                    SessionManager.logout()
                }
                ApiException.from(e).toResponse()
            }
        }
        return if (response.code == 0 && response.data != null) {
            Result.success(response.data!!)
        } else {
            Result.failure(CommonApiException(response.msg))
        }
    }

    /**
     * Returns one dish at a time: dishId and num become a one-item dishes_items list.
     */
    suspend fun returnDishes(
        shopId: String,
        subOrderId: String,
        dishId: String,
        num: Int,
        otherReason: String,
        reason: String,
    ): Result<Nothing?> {
        // The reason fields are sent as given. "other_reason_vale" is the key as the API call
        // receives it.
        val params = mapOf(
            "shop_id" to shopId,
            "sub_order_id" to subOrderId,
            "dishes_items" to listOf(mapOf("id" to dishId, "num" to num)),
            "other_reason_vale" to otherReason,
            "reason" to reason
        )
        val response = withContext(Dispatchers.IO) {
            try {
                tableApi.returnDishes(params)
            } catch (e: Throwable) {
                e.printStackTrace()
                if (e is HttpException && e.code() == ApiException.UNAUTHORIZED) {
                    SessionManager.logout()
                }
                ApiException.from(e).toResponse()
            }
        }
        // Only the code is checked, and the failure carries no server message.
        return if (response.code == 0) {
            Result.success(null)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * Returns the raw BaseModel without mapping it to a Result, so the caller must check its code
     * and data. Thrown errors are converted the same way as in the public methods.
     */
    private suspend fun queryAllEmptyTableList(params: Map<String, Any>): BaseModel<EmptyTableListModel> {
        return withContext(Dispatchers.IO) {
            try {
                tableApi.queryAllEmptyTableList(params)
            } catch (e: Throwable) {
                e.printStackTrace()
                if (e is HttpException && e.code() == ApiException.UNAUTHORIZED) {
                    SessionManager.logout()
                }
                ApiException.from(e).toResponse()
            }
        }
    }

    /**
     * shopID is passed directly as the single argument. As with queryAllEmptyTableList, a 401 logs
     * out before the converted error response is returned.
     */
    private suspend fun queryTableStatusCount(shopID: String): BaseModel<TableStatusListModel> {
        return withContext(Dispatchers.IO) {
            try {
                tableApi.queryTableStatusCount(shopID)
            } catch (e: Throwable) {
                e.printStackTrace()
                if (e is HttpException && e.code() == ApiException.UNAUTHORIZED) {
                    SessionManager.logout()
                }
                ApiException.from(e).toResponse()
            }
        }
    }
}

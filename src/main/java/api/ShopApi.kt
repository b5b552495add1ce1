/*
 * Declares Retrofit calls for shop data: shop info and the shop, operating, kiosk, payment,
 * attendance and delivery settings, third-party terminals, supplier shops and version, and role
 * and account lists. Most reads take shop_id as a query parameter. Shop info and the terminal list
 * and delete calls send map bodies, and upsert sends a whole model.
 */
package api

import com.fensaren.data.checkout.model.ThirdPartyTerminalItemModel
import com.fensaren.data.checkout.model.ThirdPartyTerminalListModel
import com.fensaren.data.shop.model.AttendanceSettingModel
import com.fensaren.data.shop.model.DeliverySettingModel
import com.fensaren.data.shop.model.KioskSettingModel
import com.fensaren.data.shop.model.ShopAccountModel
import com.fensaren.data.shop.model.ShopOperateSettingModel
import com.fensaren.data.shop.model.ShopPaymentSettingModel
import com.fensaren.data.shop.model.ShopRoleModel
import com.fensaren.data.shop.model.ShopSettingModel
import com.fensaren.data.shop.model.ShopVersionModel
import com.fensaren.data.shop.model.ShopsItemModel
import com.fensaren.data.shop.model.SupplierShopsItemModel
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

@JvmSuppressWildcards
interface ShopApi {
    /**
     * The only read here that takes the shop in a body map rather than a shop_id query parameter.
     */
    @POST("shop/shopInfoById")
    suspend fun shopInfoById(@Body params: Map<String, Any?>): BaseModel<ShopsItemModel>

    @POST("shop/shopSetting")
    suspend fun shopSetting(@Query("shop_id") shopId: String): BaseModel<ShopSettingModel>

    @POST("shop/shopOperateSetting")
    suspend fun shopOperateSetting(@Query("shop_id") shopId: String): BaseModel<ShopOperateSettingModel>

    @POST("shop/kioskSetting")
    suspend fun kioskSetting(@Query("shop_id") shopId: String): BaseModel<KioskSettingModel>

    @POST("shop/shopPaymentSetting")
    suspend fun shopPaymentSetting(@Query("shop_id") shopId: String): BaseModel<ShopPaymentSettingModel>

    /**
     * Sends the whole terminal model as the body; one call both creates and updates a terminal.
     */
    @POST("shop/upsertThirdPartyTerminal")
    suspend fun upsertThirdPartyTerminal(@Body model: ThirdPartyTerminalItemModel): BaseModel<Any?>

    /**
     * List and delete take caller-built maps; the delete call returns no typed data.
     */
    @POST("shop/thirdPartyTerminalList")
    suspend fun thirdPartyTerminalList(@Body params: Map<String, Any?>): BaseModel<ThirdPartyTerminalListModel>

    @POST("shop/deleteThirdPartyTerminal")
    suspend fun deleteThirdPartyTerminal(@Body params: Map<String, Any?>): BaseModel<Any?>

    /**
     * Looks up by supplier rather than shop, and the data is a plain List, not an item-list model.
     */
    @POST("shop/supplierShops")
    suspend fun supplierShops(@Query("supplier_id") supplierId: String): BaseModel<List<SupplierShopsItemModel>>

    /**
     * Needs both the shop id and the supplier id as query parameters.
     */
    @POST("shop/shopVersion")
    suspend fun shopVersion(@Query("shop_id") shopId: String, @Query("supplier_id") supplierId: String): BaseModel<ShopVersionModel>

    @POST("shop/attendanceSetting")
    suspend fun attendanceSetting(@Query("shop_id") shopId: String): BaseModel<AttendanceSettingModel>

    /**
     * Roles and accounts both come back as plain lists for one shop.
     */
    @POST("shop/roleList")
    suspend fun roleList(@Query("shop_id") shopId: String): BaseModel<List<ShopRoleModel>>

    @POST("shop/accountList")
    suspend fun accountList(@Query("shop_id") shopId: String): BaseModel<List<ShopAccountModel>>

    /**
     * Delivery settings are read by shop_id like the other setting calls.
     */
    @POST("shop/deliverySetting")
    suspend fun deliverySetting(@Query("shop_id") shopId: String): BaseModel<DeliverySettingModel>
}

/*
 * Turns raw scanner text into navigation and UI events for a scan screen, picking a handler by the
 * mode that initData stores. initData must run first: it saves the mode and loads the user's shop
 * into selectedShop in the background, and table-code lookups read that shop later. Printer
 * serials are stripped to letters and digits, wallet and plain table codes pass through unchanged,
 * universal codes are parsed as JSON and checked against CRM, and table URLs are checked with
 * remote config and the table repository. Results reach the screen through events as a name with
 * an optional string payload, while navigation goes straight to PageNavigator or OrderNavigator.
 */
package com.fensaren.phone_scan.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.crm.exception.CrmCouponNotFoundException
import com.fensaren.data.crm.exception.CrmUserNotBelongShopException
import com.fensaren.data.crm.repository.CRMRepository
import com.fensaren.data.shop.model.ShopsItemModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.table.model.TableScanModel
import com.fensaren.data.table.model.TableSimpleInfoModel
import com.fensaren.data.table.model.isShopTableCode
import com.fensaren.data.table.repository.TableRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.EventModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import config.RemoteConfig
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import logging.Logger
import navigation.PageNavigator
import navigation.OrderNavigator
import org.json.JSONObject

@HiltViewModel
class ScanViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository,
    private val tableRepository: TableRepository,
    private val crmRepository: CRMRepository,
) : ViewModel() {
    /**
     * Holds only the latest event; every handler overwrites it with names such as scan_success,
     * toast or scan_no_table_code.
     */
    val events = MutableStateFlow<EventModel<String>?>(null)
    val visibleState = mutableStateOf(true)
    /**
     * Stays null until initData's coroutine succeeds, so a table scan made before then queries
     * with an empty shop id.
     */
    var selectedShop: ShopsItemModel? = null
    /**
     * Stays empty until initData runs; an empty mode matches no branch in onScanResult, so scans
     * are ignored.
     */
    var scanType: String = ""

    // ── Data initialization ──

    fun initData(scanType: String) {
        // Set before the coroutine starts, so scans are dispatched correctly while the shop is
        // still loading.
        this.scanType = scanType
        viewModelScope.launch {
            // Missing user info or user ends the load with no event, leaving selectedShop null.
            val userInfo = userRepository.getUserInfo() ?: return@launch
            val user = userInfo.user ?: return@launch

            val shopDetail = shopRepository.getShopInfoById(user.shopId, user.supplierId)
            // A failed shop lookup is ignored and selectedShop keeps its previous value.
            shopDetail.onSuccess { shop -> selectedShop = shop }
        }
    }

    // ── Scan result handling ──

    fun onScanResult(result: String) {
        // Any mode not listed here falls through without emitting an event.
        when (scanType) {
            "bind_cloud_printer" -> {
                // Keeps only ASCII letters and digits, so "SN:AB-12 34" becomes "SNAB1234".
                val sn = result.replace(Regex("[^a-zA-Z0-9]"), "")
                events.value = EventModel("web_page_scan_success", sn)
            }

            "scan_table_code_to_detail_or_place_order" -> {
                handleTableCode(result)
            }

            "ghl_e_wallet_scan_pay" -> {
                events.value = EventModel("ghl_e_wallet_scan_success", result)
            }

            "universal" -> {
                handleUniversalScan(result)
            }

            "scan_table_code" -> {
                events.value = EventModel("web_page_scan_success", result)
            }
        }
    }

    // ── Universal scan dispatch ──

    private fun handleScanCrmCouponId(couponId: String) {
        viewModelScope.launch {
            val userInfo = userRepository.getUserInfo()
            // With no logged-in user the request is still sent, using an empty shop id.
            val shopId = userInfo?.user?.shopId ?: ""

            val couponDetailResult = crmRepository.getCouponDetail(couponId, shopId)
            couponDetailResult.onSuccess {
                // The page opens before scan_success is emitted.
                PageNavigator.openCrmDetail(couponId)
                events.value = EventModel("scan_success")
            }
            // Only a not-found coupon gets the check-tips toast; every other failure gets the
            // invalid-code toast.
            couponDetailResult.onFailure { throwable ->
                if (throwable is CrmCouponNotFoundException) {
                    events.value =
                        EventModel(
                            "toast",
                            StringUtils.getString(com.fensaren.phone_scan.R.string.scan_coupon_check_tips)
                        )
                } else {
                    events.value =
                        EventModel(
                            "toast",
                            StringUtils.getString(com.fensaren.phone_scan.R.string.scan_invalid_code)
                        )
                }
            }
        }
    }

    /**
     * Checks that the scanned user belongs to the current shop, then opens CRM detail for that
     * user.
     */
    private fun handleScanCrmUserId(userId: String) {
        viewModelScope.launch {
            val userInfo = userRepository.getUserInfo()
            val shopId = userInfo?.user?.shopId ?: ""

            val checkResult = crmRepository.checkUserBelongShop(userId, shopId)
            checkResult.onSuccess {
                PageNavigator.openCrmDetail(userId = userId)
                events.value = EventModel("scan_success")
            }

            // Same split as for coupons: a user outside the shop shows the check-tips string, and
            // other errors show invalid-code.
            checkResult.onFailure { throwable ->
                if (throwable is CrmUserNotBelongShopException) {
                    events.value =
                        EventModel(
                            "toast",
                            StringUtils.getString(com.fensaren.phone_scan.R.string.scan_coupon_check_tips)
                        )
                } else {
                    events.value =
                        EventModel(
                            "toast",
                            StringUtils.getString(com.fensaren.phone_scan.R.string.scan_invalid_code)
                        )
                }
            }
        }
    }

    /**
     * Expects JSON such as {"action":"redeem","id":"C1"}. Non-JSON text, a missing key or an
     * unknown action throws into the catch. Errors from the launched lookups are handled inside
     * those coroutines, not here.
     */
    private fun handleUniversalScan(result: String) {
        try {
            val json = JSONObject(result)
            val action = json.getString("action")
            when (action) {
                "redeem" -> {
                    val couponId = json.getString("id")
                    handleScanCrmCouponId(couponId)
                }

                "user" -> {
                    val userId = json.getString("id")
                    handleScanCrmUserId(userId)
                }

                else -> {
                    // An unknown action is thrown so that it ends in the same invalid-code toast
                    // as malformed input.
                    throw RuntimeException()
                }
            }
        } catch (e: Exception) {
            Logger.log("handleUniversalScan error: " + e)
            events.value = EventModel("toast", StringUtils.getString(com.fensaren.phone_scan.R.string.scan_invalid_code))
        }
    }

    // ── Table code handling ──

    private fun handleTableCode(result: String) {
        // The scan only counts as a shop table code if it starts with dine_in_config.qr_code from
        // remote config.
        val dineIn =
            RemoteConfig.getAll().get("dine_in_config") as? Map<*, *>
        // If the config or key is missing the prefix is "", and startsWith("") is true, so every
        // scan passes this check.
        val qrCode = dineIn?.get("qr_code") as? String ?: ""
        val isShopTableCode = result.startsWith(qrCode)

        // The table code is the last path segment of the scanned URL
        val qrCodeValue = result.split("/").lastOrNull()
        // Splitting "a/b/ABC" gives "ABC". A trailing slash, as in "a/b/", gives an empty code.
        if (isShopTableCode && qrCodeValue != null) {
            viewModelScope.launch {
                val shopId = selectedShop?.shop_id ?: ""
                val simpleResult = tableRepository.queryTableSimpleInfo(shopId, qrCodeValue)
                val tableInfo = simpleResult.getOrNull()

                // A failed lookup and a missing table are reported the same way.
                if (tableInfo == null) {
                    events.value = EventModel("scan_no_table_code")
                    return@launch
                }

                if (!tableInfo.isShopTableCode()) {
                    events.value = EventModel("scan_no_table_code")
                    return@launch
                }

                // A failure here yields a null scan, which onTableResolved still accepts.
                val tableScanResult = tableRepository.queryTableScanResult(qrCodeValue, "")
                val tableScan = tableScanResult.getOrNull()

                onTableResolved(tableScan, tableInfo)
            }
        } else {
            events.value = EventModel("scan_no_table_code")
        }
    }

    /**
     * An open order takes precedence: the first order id opens order detail. With no orders, the
     * table from the first scan item opens instead. scan_success is emitted even when tableScan is
     * null and nothing opens.
     */
    private fun onTableResolved(tableScan: TableScanModel?, tableInfo: TableSimpleInfoModel) {
        val orderIds = tableInfo.order_ids

        if (orderIds.isNullOrEmpty()) {
            tableScan?.let { scan ->
                val firstItem = scan.items?.firstOrNull()
                PageNavigator.openTable(firstItem?.table_id, firstItem?.table_num)
            }
        } else {
            val orderId = orderIds.firstOrNull() ?: ""
            OrderNavigator.openOrderDetail(orderId)
        }
        events.value = EventModel("scan_success")
    }
}

/*
 * Holds the state and actions behind a table order detail screen. initData loads the user, the
 * shop module setting and the shop, then loads the shop setting and the table detail in parallel,
 * and finally subscribes to OrderSync events that trigger reloads. Cancelling the order, returning
 * dishes and setting open prices each call a repository and, on success, re-fetch the detail
 * through getTableDetail. That method updates tableDetail, hasOpenPriceDishes and isTaxInclusive.
 * Progress goes out through loadState and refreshState, results through events, and printing
 * through the inherited printer helpers.
 */
package com.fensaren.phone_table.table_detail.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.data.online_pay.repository.OnlinePayRepository
import com.fensaren.data.order.model.detail.DishItem
import com.fensaren.data.order.model.detail.Fare
import com.fensaren.data.order.model.detail.PhoneSubOrderDetailModel
import com.fensaren.data.order.model.detail.TableInfo
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.model.ShopSettingModel
import com.fensaren.data.shop.model.ShopsItemModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.table.model.PhoneTableDetailModel
import com.fensaren.data.table.repository.TableRepository
import com.fensaren.data.user.model.User
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.printer.view_model.PrinterBaseViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import ext.isTrue
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import notifier.CancelNotifier
import config.CurrencyConfig
import session.TokenHolder
import sync.OrderSync

/**
 * Hands every repository to PrinterBaseViewModel, which provides printSubOrderList,
 * printTableOrder and the printSuccess and printFailure states used below.
 */
@HiltViewModel
class TableDetailViewModel @Inject constructor(
    private val tableRepository: TableRepository,
    private val shopRepository: ShopRepository,
    private val userRepository: UserRepository,
    private val orderRepository: OrderRepository,
    cloudPrinterRepository: CloudPrinterRepository,
    printerRepository: PrinterRepository,
    onlinePayRepository: OnlinePayRepository
) : PrinterBaseViewModel(
    printerRepository,
    cloudPrinterRepository,
    userRepository,
    shopRepository,
    orderRepository,
    tableRepository,
    onlinePayRepository
) {

    /**
     * loadState follows only the first load in initData or loadMockData. refreshState follows
     * later re-fetches and actions, so the screen can show the two kinds of progress separately.
     */
    val loadState: MutableState<LoadState> = mutableStateOf(LoadState.NoLoading)
    val refreshState: MutableState<LoadState> = mutableStateOf(LoadState.NoLoading)

    var user: User? by mutableStateOf(null)
    /**
     * This is a plain field, not Compose state, so changing it does not recompose the screen. It
     * is false unless the module setting says otherwise.
     */
    var printerEnabled: Boolean = false

    val shopSetting: MutableState<ShopSettingModel?> = mutableStateOf(null)

    /**
     * Stays null until the shop fetch in initData succeeds. Until then every request sends an
     * empty shop id.
     */
    var shop: ShopsItemModel? = null
    var subOrderIds : List<String>? = null
    /**
     * Recomputed on each successful detail fetch, so it always reflects the latest loaded detail.
     */
    var hasOpenPriceDishes: Boolean = false

    val tableDetail = mutableStateOf<PhoneTableDetailModel?>(null)

    val selectedDish = mutableStateOf<DishItem?>(null)
    /**
     * Written only by selectDish, together with selectedDish. returnDishes sends both values, so a
     * dish must be selected first.
     */
    var selectedSubOrderId = ""
        private set
    /**
     * Set to true after a successful return. Nothing in this class sets it back to false.
     */
    val dishesReturned = mutableStateOf(false)

    val events = MutableStateFlow<EventModel<String>?>(null)

    // Fills the screen with a fixed sample order instead of loading one
    fun loadMockData() {
        printerEnabled = true
        // Builds one sub-order from inline JSON, using CurrencyConfig for the option currency,
        // plus an UNPAID status and table A001. No repository is called.
        tableDetail.value = PhoneTableDetailModel(
            TokenHolder.newId(),
            Fare(
                null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                receivableTotal = 10000L
            ),
            listOf(
                GsonUtils.fromJson(
                    "{\"id\":\"\",\"shop_id\":\"\",\"parent_order_id\":\"\",\"type\":\"in-store\",\"origin\":\"merchant\",\"status\":\"CONFIRMED\",\"table_num\":\"A001\",\"dishes_item_info\":{\"total\":1,\"items\":[{\"id\":\"229725422284414976\",\"status\":\"normal\",\"spu_name\":\"milk\",\"quantity\":2,\"fare\":{\"currency\":\"IDR\",\"origin_sale_price\":0,\"sale_price\":0,\"discount_total\":0,\"sub_total\":10000,\"item_sale_price\":0},\"spu_id\":\"159367283538546689\",\"sku_id\":\"159367283538546691\",\"sku_name\":\"Default\",\"is_open_price\":false,\"spec\":{\"id\":\"159367283538546690\",\"name\":\"Default\"},\"spec_type\":\"single\",\"category_list\":[{\"id\":\"157271117303324672\",\"name\":\"New\"}],\"imgs\":[\"\"],\"extra_option_list\":null,\"extra_needing_list\":[{\"id\":\"159350719310450688\",\"name\":\"snacked\",\"values\":[{\"id\":\"159350719310450689\",\"name\":\"big\",\"currency\":\""
                            + CurrencyConfig.currencyCode()
                            + "\",\"sale_price\":3000,\"quantity\":2}]}],\"remark\":\"\"}]},\"fare\":{\"currency\":\"\",\"receivable_total\":0},\"create_at\":1678691257421,\"order_by\":\"Tester\",\"is_table_order\":true}",
                    PhoneSubOrderDetailModel::class.java
                )
            ),
            "0",
            null,
            null,
            null,
            null,
            "UNPAID",
            TableInfo(null, null, null, "A001", null),
            null,
            null,
            null,
            null
        )
        // Marks the load complete directly, because initData is not involved in this path.
        loadState.value = LoadState.Completed
    }

    /**
     * These three UI flags are only declared here. Nothing in this class changes them.
     */
    val cancelDialogVisible = mutableStateOf(false)
    var actionPending = mutableStateOf(false)
    var isUpdating by mutableStateOf(false)

    /**
     * Records the dish together with the sub-order that contains it. returnDishes needs both
     * values.
     */
    fun selectDish(subOrderId: String, dish: DishItem) {
        selectedSubOrderId = subOrderId
        selectedDish.value = dish
    }

    /**
     * A missing shop or order becomes an empty id. Success and failure are reported both through
     * events and through refreshState.
     */
    fun orderCancel(reasonType: String, reasonMessage: String) {
        viewModelScope.launch {
            refreshState.value = LoadState.Loading
            val shopId = shop?.shop_id ?: ""
            val orderId = tableDetail.value?.id ?: ""
            orderRepository.cancelOrder(shopId, orderId, reasonType, reasonMessage).let {
                if (it.isSuccess) {
                    events.value = EventModel("cancel_order_success")
                    val newSubOrders = tableDetail.value?.new_sub_orders
                    // Table orders are re-synced only when the cancelled detail still had new
                    // sub-orders. Order status is re-synced and cancel listeners are notified on
                    // every success.
                    if (!newSubOrders.isNullOrEmpty()) {
                        OrderSync.syncTableOrders()
                    }
                    OrderSync.syncOrderStatus()
                    CancelNotifier.notifyCancelled()
                    refreshState.value = LoadState.Completed
                } else {
                    events.value = EventModel("cancel_order_fail")
                    refreshState.value = LoadState.Error
                }
            }
        }
    }

    fun printSubOrders() {
        tableDetail.value?.let { detail ->
            val orderId = detail.id ?: ""
            // Only placed sub-orders are printed. A null id becomes an empty string, and a missing
            // list gives an empty list.
            val subOrderIds = detail.his_sub_orders?.map { it.id ?: "" } ?: listOf()
            printSubOrderList(false, orderId, subOrderIds, {
                this.printSuccess.value = true
            }, {
                this.printFailure.value = true
            })
        }
    }

    fun printOrder() {
        val orderId = tableDetail.value?.id ?: ""
        val billNo = tableDetail.value?.type ?: ""
        printTableOrder(orderId, billNo, onPrintSuccess = {
            printSuccess.value = true
        }, onPrintFailure = {
            printFailure.value = true
        })
    }

    fun refreshTableDetail() {
        viewModelScope.launch {
            // Reloads the order currently shown, with needRefresh set so that refreshState reports
            // the progress.
            getTableDetail(tableDetail.value?.id, true)
        }
    }

    fun collectEventUpdate() {
        viewModelScope.launch {
            // The collector runs until viewModelScope is cancelled. Each call to
            // collectEventUpdate, and therefore each call to initData, starts another collector.
            OrderSync.events.collect { dataRefresh ->
                if (dataRefresh != null) {
                    // An event that carries data is treated as a new order id and written into the
                    // current detail before the reload, so the reload fetches that order. An event
                    // without data just reloads the current id.
                    dataRefresh.data?.let { newOrderId ->
                        tableDetail.value?.id = newOrderId
                    }
                    refreshTableDetail()
                }
            }
        }
    }

    fun returnDishes(quantity: Int, reason: String, remark: String?) {
        viewModelScope.launch {
            val shopId = shop?.shop_id ?: ""
            val dishId = selectedDish.value?.id ?: ""
            // A null remark is sent as an empty string. On failure nothing changes, and
            // refreshState is left alone.
            tableRepository.returnDishes(shopId, selectedSubOrderId, dishId, quantity, remark ?: "", reason).let {
                if (it.isSuccess) {
                    dishesReturned.value = true
                    getTableDetail(tableDetail.value?.id, true)
                }
            }
        }
    }

    fun updateDishesOpenPrice(
        dishId: String,
        price: Long?,
        weight: Double?,
    ) {
        viewModelScope.launch {
            // getTableDetail sets Loading again and then its own result, and the next line then
            // sets Completed.
            refreshState.value = LoadState.Loading
            val orderId = tableDetail.value?.id ?: ""
            val shopId = shop?.shop_id ?: ""
            orderRepository.updateDishesOpenPrice(
                dishId,
                price,
                weight,
                orderId,
                shopId,
            ).let {
                if (it.isSuccess) {
                    getTableDetail(tableDetail.value?.id, true)
                    refreshState.value = LoadState.Completed
                } else {
                    refreshState.value = LoadState.Error
                }
            }
        }
    }

    /**
     * Runs in the caller's coroutine. With needRefresh false, as in initData, refreshState is not
     * touched. A failed fetch keeps the previously shown detail.
     */
    suspend fun getTableDetail(orderId: String?, needRefresh: Boolean = false) {
        if (needRefresh) {
            refreshState.value = LoadState.Loading
        }
        tableRepository.getTableDetail(orderId ?: "", shop?.shop_id ?: "").let {
            if (it.isSuccess) {
                val tableDetail = it.getOrThrow()
                this.tableDetail.value = tableDetail
                // Keeps a placed sub-order if any of its dishes is both normal and open-price. For
                // example, a sub-order whose only open-price dish has a different status does not
                // count.
                val subOrders = this.tableDetail.value?.his_sub_orders?.filter {
                    it.dishes_item_info?.items?.any {
                        it.status == "normal" && it.is_open_price == true
                    } == true
                }
                hasOpenPriceDishes = !subOrders.isNullOrEmpty()

                // Tax mode is taken from the first dish of the first placed sub-order, else of the first new one
                var isTaxInclusiveValue = false
                // Example: if the first placed dish is not tax-inclusive but the first new dish
                // is, the value becomes true. Only the first dish of each list is checked.
                var firstDish = tableDetail.his_sub_orders?.firstOrNull()?.dishes_item_info?.items?.firstOrNull()
                if (firstDish?.is_inclusive_tax.isTrue()) {
                    isTaxInclusiveValue = true
                } else {
                    firstDish = tableDetail.new_sub_orders?.firstOrNull()?.dishes_item_info?.items?.firstOrNull()
                    if (firstDish?.is_inclusive_tax.isTrue()) {
                        isTaxInclusiveValue = true
                    }
                }
                // isTaxInclusive receives the tax mode. It stays false when neither sub-order list
                // has a dish.
                this.isTaxInclusive.value = isTaxInclusiveValue

                if (needRefresh) {
                    refreshState.value = LoadState.Completed
                }
            } else {
                if (needRefresh) {
                    refreshState.value = LoadState.Error
                }
            }
        }
    }

    /**
     * The ids are only stored. The order id is passed on to getTableDetail.
     */
    fun initData(orderId: String, subOrderIds: ArrayList<String>?) {
        this.subOrderIds = subOrderIds
        viewModelScope.launch {
            loadState.value = LoadState.Loading
            val userInfo = userRepository.getUserInfo()
            user = userInfo?.user
            val operateSetting = shopRepository.getShopModuleSettingCache()
            operateSetting?.let {
                // A missing feature setting yields false. A missing cache leaves the previous
                // value.
                printerEnabled = it.feature_setting?.printer ?: false
            }
            val currentUser = user
            // With no user, no shop or detail is fetched, so the check below sets Error unless a
            // detail was already present.
            if (currentUser != null) {
                val shopId = currentUser.shopId
                val operatorId = currentUser.supplierId
                val shopResult = shopRepository.getShopInfoById(shopId, operatorId)
                if (shopResult.isSuccess) {
                    shop = shopResult.getOrThrow()
                }
                // Both requests start only after the shop fetch, so both use its shop id. The shop
                // setting is stored only on success.
                val shopSettingAsync = async {
                    val res = shopRepository.getShopSetting(shop?.shop_id ?: "")
                    if (res.isSuccess) {
                        shopSetting.value = res.getOrNull()
                    }
                    res
                }
                val tableOrderAsync = async { getTableDetail(orderId) }
                // Both requests are awaited before the load state is decided, so Completed means
                // the shop setting request has also finished.
                shopSettingAsync.await()
                tableOrderAsync.await()
            }
            // Success is judged only by whether a detail is present, not by whether the shop or
            // shop setting loaded.
            if (tableDetail.value != null) {
                loadState.value = LoadState.Completed
            } else {
                loadState.value = LoadState.Error
            }
        }
        // Called outside the coroutine, so sync events can trigger refreshes before the first load
        // finishes.
        collectEventUpdate()
    }

    /**
     * Set only by getTableDetail, from the first dish of the placed or new sub-orders.
     */
    val isTaxInclusive = mutableStateOf(false)
}

/*
 * Drives a phone ordering screen: it loads the table, user, shop and dish catalogue, sorts dishes
 * into in-stock and out-of-stock groups, and holds the cart and the dish being configured as
 * Compose snapshot state that the UI reads and writes directly. loadTable is the entry point: it
 * starts the session watch, resolves order types from the kiosk settings, fetches the shop and the
 * dishes, then sets loadState. selectDish resets all per-dish selection state and then branches
 * into pizza, pizza-builder or plain SKU and extra handling. The topping methods edit
 * selectedToppings in place, and pizzaPrice and updateCart pass that state to
 * PizzaPriceCalculator. updateCart keys entries by ShoppingCarDishes.shoppingCarId, so identical
 * selections merge into one line.
 */
package com.fensaren.phone_order.place_order.view_model

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.blankj.utilcode.util.StringUtils

import com.fensaren.data.crm.exception.RepeatEmailErrorException
import com.fensaren.data.crm.exception.RepeatMemberCardErrorException
import com.fensaren.data.crm.exception.RepeatPhoneErrorException
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.crm.model.RegisterFormData
import com.fensaren.data.crm.repository.CRMRepository
import com.fensaren.data.dish.model.CategorizedDishesModel
import com.fensaren.data.dish.model.DishComboModel
import com.fensaren.data.dish.model.DishesCategory
import com.fensaren.data.dish.model.DishesModel
import com.fensaren.data.dish.model.ExtraModel
import com.fensaren.data.dish.model.ExtraValue
import com.fensaren.data.dish.model.PizzaSizeGroupItem
import com.fensaren.data.dish.model.SkuModel
import com.fensaren.data.dish.repository.DishesRepository
import com.fensaren.data.login.repository.LoginRepository
import com.fensaren.data.order.model.PizzaPortion
import com.fensaren.data.shop.model.ShopsItemModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.model.User
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.order.model.SelectedComboProduct
import com.fensaren.phone_common.order.model.SelectedTopping
import com.fensaren.phone_common.order.model.ShoppingCarDishes
import com.fensaren.phone_order.place_order.model.PizzaPriceResult
import com.fensaren.phone_order.R
import com.fensaren.project_common.net.SessionMonitor
import com.fensaren.project_common.utils.PriceFormatter

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import logout.LogoutHelper
import menu.MenuEventBus
import toast.MessageToaster
import kiosk.KioskSettingCache
import dishes.DishUtils
import pizza.PizzaHelper
import pizza.PizzaPriceCalculator
import strings.TextChecks

import kotlinx.coroutines.launch

/**
 * @description 点餐页ViewModel（负责餐桌/用户/店铺/菜品/购物车）
 */
@HiltViewModel
class PlaceOrderViewModel @Inject constructor(
    private val dishesRepository: DishesRepository,
    private val loginRepository: LoginRepository,
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository,
    private val crmRepository: CRMRepository
) : ViewModel() {

    /**
     * Starts a collector in viewModelScope that lives as long as the ViewModel. loadTable calls
     * this on every load, so each call adds another collector.
     */
    private fun observeLogout() {
        viewModelScope.launch {
            SessionMonitor.sessionState().collect { session ->
                // Session no longer valid: log the user out
                if (session == "invalid") {
                    LogoutHelper.logoutWithMessage(
                        this@PlaceOrderViewModel,
                        userRepository,
                        shopRepository,
                        StringUtils.getString(R.string.account_logout)
                    )
                }
            }
        }
    }

    init {
        // The menu changed at the backend (a dish sold out or edited): reload the categories and dishes.
        viewModelScope.launch { MenuEventBus.events.collect { loadAllDishes() } }
    }

    /**
     * Starts as NoLoading and becomes Loading inside loadTable's coroutine. It ends as Completed
     * only when both the category list and the dish map are non-empty after the load; otherwise it
     * ends as Error.
     */
    val loadState = mutableStateOf<LoadState>(LoadState.NoLoading)
    /**
     * tableId and tableName are plain fields, not snapshot state, so the UI is not recomposed when
     * they change; loadTable sets them and maps null to "".
     */
    var tableId = ""
    var tableName = ""
    val adBannerVisible = mutableStateOf(true)
    /**
     * orderTypeMissing and orderTypeValid are always set together, as opposites, by
     * selectOrderTypeDefault and changeOrderType.
     */
    val orderTypeMissing = mutableStateOf(true)
    val orderTypeValid = mutableStateOf(false)
    val orderType = mutableStateOf(ORDER_TYPE_IN_STORE)
    /**
     * Holds both order types until loadTable replaces it with the kiosk setting's list, reduced to
     * the two constants declared in the companion object.
     */
    val orderTypeOptions = mutableStateOf<List<String>>(listOf(ORDER_TYPE_IN_STORE, ORDER_TYPE_TAKE_AWAY))
    val shopInfo = mutableStateOf<ShopsItemModel?>(null)
    var user: User? = null
    var currentIndex = 0
    val customer = mutableStateOf(CustomerModel())
    val registerLoading = mutableStateOf(false)
    val showCheckout = mutableStateOf(false)
    val dishSearch = mutableStateOf("")
    val isSearching = mutableStateOf(false)
    val searchResults = mutableStateListOf<DishesModel>()
    /**
     * categories and categoryDishes are pointed by filterCategories at one of the snapshot
     * collections below, not at copies, so changes applyAllDishes makes in place still show
     * through them.
     */
    val categories = mutableStateOf<List<DishesCategory>?>(null)
    val categoryDishes = mutableStateOf<Map<String, List<DishesModel>>?>(null)
    /**
     * The all, in-stock and out-of-stock collections are keyed by category id, and applyAllDishes
     * clears and refills all six on each dish load.
     */
    private val allCategories = mutableStateListOf<DishesCategory>()
    val outOfStockCategories = mutableStateListOf<DishesCategory>()
    val inStockCategories = mutableStateListOf<DishesCategory>()
    private val allDishesByCategory = mutableStateMapOf<String, List<DishesModel>>()
    val outOfStockDishesByCategory = mutableStateMapOf<String, List<DishesModel>>()
    val inStockDishesByCategory = mutableStateMapOf<String, List<DishesModel>>()
    val selectedCategoryId = mutableStateOf<String?>(null)
    /**
     * Keyed by each entry's shoppingCarId. updateCart, removeCart, dishPrice and clearCarts all
     * find entries only through this key.
     */
    val cart = mutableStateMapOf<String, ShoppingCarDishes>()
    val selectedDish = mutableStateOf<DishesModel?>(null)
    val selectedSku = mutableStateOf<SkuModel?>(null)
    /**
     * Filled by selectDish only for dishes that are neither pizza nor pizza builder; the pizza
     * branches leave these maps as they were.
     */
    val extraOptionMap = mutableStateMapOf<String, List<ExtraValue>>()
    val extraNeedingMap = mutableStateMapOf<String, List<ExtraValue>>()
    /**
     * selectDish clears this and the fields below; resetOrder clears most of them as well.
     */
    val pendingSelection = mutableStateOf<Any?>(null)
    var selectedKey by mutableStateOf<String?>(null)
    var selectedQuantity by mutableStateOf(0)
    val optionSelections = mutableStateMapOf<String, List<ExtraValue>>()
    val needSelections = mutableStateMapOf<String, List<ExtraValue>>()
    var comboProducts by mutableStateOf<SnapshotStateList<SelectedComboProduct>?>(null)
    val pizzaSelections = mutableStateMapOf<String, Any>()
    val pizzaModifierSelections = mutableStateMapOf<String, List<ExtraValue>>()
    var isDishSelected by mutableStateOf(false)

    /**
     * Returns 0 when no dish is selected. Otherwise it returns the position that
     * DishUtils.skuIndex gives for the SKU within the selected dish; selectionLabels uses it to
     * price needings per SKU.
     */
    fun skuIndex(selectedSku: SkuModel?): Int {
        return selectedDish.value?.let { dish ->
            DishUtils.skuIndex(dish, selectedSku)
        } ?: 0
    }

    /**
     * Builds the summary lines for a configured dish. A non-empty combo list short-circuits, and
     * only combo lines are returned. Otherwise the lines run in this order: SKU spec name, pizza
     * size name, options, needings, then pizza modifiers. For example, a combo item "Cola" with
     * quantity 3 and detail "Large" gives "Cola x3 (Large)".
     */
    fun selectionLabels(
        dish: DishesModel,
        selectedSku: SkuModel?,
        selectedOptions: Map<String, List<ExtraValue>>?,
        selectedNeeds: Map<String, List<ExtraValue>>?,
        selectedPizzaModifiers: Map<String, List<ExtraValue>>?,
        selectPizzaSizeGroupItem: PizzaSizeGroupItem?,
        selectedComboProducts: List<SelectedComboProduct>?
    ): List<String> {
        val labels = mutableListOf<String>()
        // takeIf turns an empty combo list into null, so an empty list falls through to the SKU,
        // option and modifier labels.
        val combo = selectedComboProducts?.takeIf { it.isNotEmpty() }
        if (combo != null) {
            combo.forEach { item ->
                val productName = item.product.name
                val detail = pizzaHelper.describeComboProduct(item)
                // The quantity suffix appears only when the quantity is above 1, so a single item
                // shows only its name.
                val qtyText = if (item.quantity > 1) " x${item.quantity}" else ""
                labels.add(if (detail.isNotEmpty()) "$productName$qtyText ($detail)" else "$productName$qtyText")
            }
            return labels
        }
        // The spec name is added only when TextChecks.isPresent accepts it, so a missing or
        // rejected name adds no line.
        if (selectedSku != null && TextChecks.isPresent(selectedSku.spec.name)) {
            labels.add(selectedSku.spec.name)
        }
        selectPizzaSizeGroupItem?.let { size ->
            if (size.name.isNotEmpty()) labels.add(size.name)
        }
        if (selectedOptions != null) {
            // Options carry no price. With a count of 2, "Cheese" becomes "Cheese x2", with a
            // space before the x.
            labels.addAll(selectedOptions.values.flatten().map { option ->
                val name = option.name
                val qty = option.count.value
                if (qty > 1) "$name x$qty" else name
            })
        }
        if (selectedNeeds != null) {
            // Each key of selectedNeeds is an extra model id, matched against
            // dish.extra_needing_list to price the option for the current SKU index.
            labels.addAll(selectedNeeds.flatMap { (modelId, need) ->
                need.map { option ->
                    var text = option.name
                    // Gives the same value for every option because selectedSku does not change
                    // inside the loop.
                    val skuIdx = skuIndex(selectedSku)
                    // This is null when no needing model has the key's id; the null is still
                    // passed on to DishUtils.extraPrice.
                    val model = dish.extra_needing_list?.firstOrNull { it.id == modelId }
                    val price = DishUtils.extraPrice(option, skuIdx, model, true)
                    // A price is shown only when it is positive, and the count follows with no
                    // space. A count of 2 with a positive price gives the name, the formatted
                    // price in brackets, then "x2".
                    if (price > 0) {
                        text += "(${PriceFormatter.format(price)})"
                    }
                    val qty = option.count.value
                    if (qty > 1) {
                        text += "x$qty"
                    }
                    text
                }
            })
        }
        // Modifier keys are ignored; every modifier value is labelled the same way as a needing.
        if (selectedPizzaModifiers != null) {
            labels.addAll(selectedPizzaModifiers.flatMap { (_, modifiers) ->
                modifiers.map { option ->
                    var text = option.name
                    // Modifiers use their own sale_price directly, with no SKU-dependent pricing.
                    val price = option.sale_price
                    if (price > 0) {
                        text += "(${PriceFormatter.format(price)})"
                    }
                    val qty = option.count.value
                    if (qty > 1) {
                        text += "x$qty"
                    }
                    text
                }
            })
        }
        return labels
    }
    var selectedCombo by mutableStateOf<DishComboModel?>(null)
    val selectedPizzaSize = mutableStateOf<PizzaSizeGroupItem?>(null)
    /**
     * Keyed by level id. It is filled by DishUtils.fillToppings for pizza-builder dishes in
     * selectDish and passed to the price calculator as plain lists.
     */
    val toppingsByLevel = mutableStateMapOf<String, SnapshotStateList<SelectedTopping>>()
    /**
     * Each entry is one pairing of a topping id and an extra value id; the topping methods below
     * find entries by that pair.
     */
    val selectedToppings = mutableStateListOf<SelectedTopping>()
    val pizzaPriceCalculator = PizzaPriceCalculator()
    val currentFilter = mutableStateOf("")
    var isReady by mutableStateOf(false)
    val isTableSelected = mutableStateOf(false)
    val emptyCategoryMessage = mutableStateOf("")
    val defaultQuantity = mutableStateOf(1)
    val customerKeyword = mutableStateOf("")
    /**
     * Built with this ViewModel while properties are being initialized. At construction time the
     * properties declared after this line are not yet set.
     */
    val pizzaHelper = PizzaHelper(this)
    val isMemberSearching = mutableStateOf(false)
    var isSubmitting by mutableStateOf(false)
    private val dishGrouper = DishGrouper()

    /**
     * Flips one portion on or off for the matching topping entry. When this empties the portion
     * list, the whole entry is removed through removeTopping rather than kept with no portions.
     * For example, an entry holding a single portion that is toggled ends up removed.
     */
    fun togglePortion(extraValue: ExtraValue, toppingId: String, portion: PizzaPortion) {
        val index = selectedToppings.indexOfFirst { it.toppingId == toppingId && it.extraValue?.id == extraValue.id }
        // Does nothing for a topping that is not selected; toggling never adds a new entry.
        if (index < 0) return
        val entry = selectedToppings[index]
        val updatedPortions = entry.portions.toMutableList()
        if (updatedPortions.contains(portion)) {
            updatedPortions.remove(portion)
        } else {
            updatedPortions.add(portion)
        }
        if (updatedPortions.isNotEmpty()) {
            // Replacing the element with a copy, rather than editing it in place, is what lets the
            // snapshot list report the change to readers.
            selectedToppings[index] = entry.copy(portions = updatedPortions)
        } else {
            removeTopping(toppingId, extraValue)
        }
    }

    fun updateToppingLevel(extraValue: ExtraValue, toppingId: String, levelId: String?) {
        val index = selectedToppings.indexOfFirst { it.toppingId == toppingId && it.extraValue?.id == extraValue.id }
        // Does nothing when the topping is not selected, so a level is never set on a missing
        // entry.
        if (index < 0) return
        val entry = selectedToppings[index]
        selectedToppings[index] = entry.copy(levelId = levelId)
    }

    /**
     * For a pair already selected, it replaces the portions, or removes the entry when the
     * portions are empty. For a new pair, it enforces two limits, shows a toast and adds nothing
     * when either is reached. The pizza size's max_topping_capacity counts entries across all
     * toppings, and a null or 0 value means no limit. The topping's max_choose counts entries for
     * that topping id. For example, with a capacity of 3 and 3 entries present, a fourth is
     * rejected.
     */
    fun addOrUpdateTopping(
        extraValue: ExtraValue,
        topping: ExtraModel,
        portions: List<PizzaPortion>,
        levelId: String?
    ) {
        val existingIndex = selectedToppings.indexOfFirst { it.toppingId == topping.id && it.extraValue?.id == extraValue.id }
        if (existingIndex >= 0) {
            if (portions.isNotEmpty()) {
                selectedToppings[existingIndex] = selectedToppings[existingIndex].copy(portions = portions.toList())
            } else {
                removeTopping(topping.id, extraValue)
            }
            return
        }
        val totalSelected = selectedToppings.size
        val maxCapacity = selectedPizzaSize.value?.max_topping_capacity
        if (maxCapacity != null && maxCapacity > 0 && totalSelected >= maxCapacity) {
            MessageToaster.show(StringUtils.getString(R.string.pizza_maximum_topping_tips))
            return
        }
        // Counts entries with the same topping id but different extra values. With max_choose 2
        // and two such entries, a third value is refused.
        val currentCountForTopping = selectedToppings.count { it.toppingId == topping.id }
        if (currentCountForTopping >= topping.choose_limit.max_choose) {
            MessageToaster.show(StringUtils.getString(R.string.pizza_maximum_selections_tips))
            return
        }
        // New entries always start with a quantity of 1.
        selectedToppings.add(
            SelectedTopping(
                toppingId = topping.id,
                portions = portions,
                levelId = levelId,
                quantity = 1,
                extraValue = extraValue
            )
        )
    }

    /**
     * Looks up selected toppings by the pair of topping id and extra value id, using "" for
     * entries without an extra value. The results follow the order of freeUnitKeys, and keys with
     * no match are dropped. When two entries share a key, associateBy keeps the later one.
     */
    fun freeUnitToppings(freeUnitKeys: List<Pair<String, String>>): List<SelectedTopping> {
        if (freeUnitKeys.isEmpty()) return emptyList()
        val index = selectedToppings.associateBy { it.toppingId to (it.extraValue?.id ?: "") }
        return freeUnitKeys.mapNotNull { key -> index[key] }
    }

    fun removeTopping(toppingId: String, extraValue: ExtraValue) {
        selectedToppings.removeAll { it.toppingId == toppingId && it.extraValue?.id == extraValue.id }
    }

    // Picks the order type automatically only when exactly one is available
    fun selectOrderTypeDefault() {
        // With zero or two options, orderType keeps its current value but is marked missing and
        // not valid.
        val single = orderTypeOptions.value.singleOrNull()
        if (single != null) {
            orderType.value = single
            orderTypeMissing.value = false
            orderTypeValid.value = true
        } else {
            orderTypeMissing.value = true
            orderTypeValid.value = false
        }
    }

    /**
     * Prices the pizza currently being built by wrapping the live selection in a throwaway cart
     * item with a fresh price and a quantity of 1, so the result is for one pizza. The size state
     * and topping list are passed as the live objects. toppingsByLevel is turned into new
     * per-level lists with toList.
     */
    fun pizzaPrice(dish: DishesModel): PizzaPriceResult {
        val price = mutableStateOf(0L)
        val quantity = mutableStateOf(1)
        val groupedToppings = toppingsByLevel.mapValues { entry -> entry.value.toList() }
        val carItem = ShoppingCarDishes(
            dishes = dish,
            skuList = null,
            hotel_feature_extra_option = null,
            hotel_feature_needing = null,
            extraPrice = null,
            extraNeedingPrice = null,
            price = price,
            quantity = quantity,
            pizzaSize = selectedPizzaSize,
            toppings = selectedToppings,
            toppingsByLevel = groupedToppings
        )
        return pizzaPriceCalculator.calculate(carItem)
    }

    fun logout() {
        LogoutHelper.logout(this, loginRepository, userRepository, shopRepository)
    }

    /**
     * The order of steps: start the session watch, store the table, then in a coroutine resolve
     * order types, set the user, fetch the shop, load the dishes and set the final loadState.
     */
    fun loadTable(
        tableId: String?,
        tableName: String?,
        selectDefaultOrderType: Boolean
    ) {
        observeLogout()
        this.tableId = tableId.orEmpty()
        this.tableName = tableName.orEmpty()
        viewModelScope.launch {
            loadState.value = LoadState.Loading
            val userInfo = userRepository.getUserInfo()
            val setting = KioskSettingCache.currentSetting()
            val options = setting?.order_type_list ?: listOf(ORDER_TYPE_IN_STORE, ORDER_TYPE_TAKE_AWAY)
            // Values other than the two order types are dropped, and an empty result falls back to
            // both. For example, ["in-store", "delivery"] gives ["in-store"], and ["delivery"]
            // gives both types.
            orderTypeOptions.value = options
                .filter { it == ORDER_TYPE_IN_STORE || it == ORDER_TYPE_TAKE_AWAY }
                .ifEmpty { listOf(ORDER_TYPE_IN_STORE, ORDER_TYPE_TAKE_AWAY) }
            // Runs after orderTypeOptions has been updated, so the automatic pick sees the
            // kiosk-derived list.
            if (selectDefaultOrderType) {
                selectOrderTypeDefault()
            }
            user = userInfo?.user
            val signedInUser = user!!
            // Only success is handled. On failure shopInfo stays as it was, and the dish load
            // still runs.
            shopRepository.getShopInfoById(signedInUser.shopId, signedInUser.supplierId)
                .onSuccess {
                    shopInfo.value = it
                    // The loaded shop is handed to saveCurrentStoreCode right after it is stored
                    // in shopInfo.
                    shopRepository.saveCurrentStoreCode(it)
                }
            loadAllDishes()
            // Both collections must be non-empty. An empty catalogue, or a failed fetch on the
            // first load, ends in Error.
            if (allCategories.isNotEmpty() && allDishesByCategory.isNotEmpty()) {
                loadState.value = LoadState.Completed
            } else {
                loadState.value = LoadState.Error
            }
        }
    }

    /**
     * Uses the user's shopId, or "" when there is no user. A failed result or null items leave
     * every dish collection unchanged.
     */
    private suspend fun loadAllDishes() {
        val result = dishesRepository.getCategorizedDishes(user?.shopId.orEmpty())
        result.onSuccess { data ->
            data?.items?.let { applyAllDishes(it) }
        }
    }

    /**
     * Refills each collection in place with clear and add rather than replacing it, so the
     * references held by categories and categoryDishes stay valid. Afterwards it always applies
     * the IN_STOCK filter, whatever filter was active before.
     */
    fun applyAllDishes(allDishesData: List<CategorizedDishesModel>) {
        val grouped = dishGrouper.group(allDishesData)
        allCategories.clear()
        allCategories.addAll(grouped.allCategories)
        allDishesByCategory.clear()
        allDishesByCategory.putAll(grouped.allDishes)
        inStockCategories.clear()
        inStockCategories.addAll(grouped.inStockCategories)
        inStockDishesByCategory.clear()
        inStockDishesByCategory.putAll(grouped.inStockDishes)
        outOfStockCategories.clear()
        outOfStockCategories.addAll(grouped.outOfStockCategories)
        outOfStockDishesByCategory.clear()
        outOfStockDishesByCategory.putAll(grouped.outOfStockDishes)
        filterCategories(IN_STOCK)
        // The empty message depends only on the in-stock categories, even when other categories
        // have dishes.
        emptyCategoryMessage.value = if (inStockCategories.isEmpty()) "Dish category is empty!" else ""
    }

    /**
     * With no category selected, categoryDishes first takes the whole map for the filter. It is
     * then narrowed by selecting the first category of the filtered list. With a category already
     * selected, that category is selected again, even if the new filter's list does not contain
     * it. For example, with OUT_OF_STOCK_TODAY, nothing selected and first category X,
     * categoryDishes ends as X mapped to its out-of-stock dishes.
     */
    fun filterCategories(
        filter: String
    ) {
        currentFilter.value = filter
        categories.value = when (filter) {
            IN_STOCK -> inStockCategories
            OUT_OF_STOCK_TODAY -> outOfStockCategories
            else -> allCategories
        }
        if (selectedCategoryId.value == null) {
            categoryDishes.value = when (filter) {
                IN_STOCK -> inStockDishesByCategory
                OUT_OF_STOCK_TODAY -> outOfStockDishesByCategory
                else -> allDishesByCategory
            }
            categories.value?.firstOrNull()?.let { selectCategory(it.id) }
        } else {
            selectCategory(selectedCategoryId.value)
        }
    }

    /**
     * Runs the same load as loadTable but does not touch loadState, so the screen is not shown a
     * loading state.
     */
    fun reloadDishes() {
        viewModelScope.launch {
            loadAllDishes()
        }
    }


    /**
     * A keyword containing "@" is treated as an email and anything else as a phone; the two flags
     * passed to searchCustomer are set from this, and only one is ever true. registerLoading
     * covers this lookup as well as registration. A successful result with no model calls
     * onNotFound, and a failure only shows a toast.
     */
    fun searchCustomer(keyword: String, onNotFound: () -> Unit) {
        viewModelScope.launch {
            val isEmail = keyword.contains("@")
            registerLoading.value = true
            val shopId = user?.shopId.orEmpty()
            crmRepository.searchCustomer(shopId, keyword, !isEmail, isEmail)
                .onSuccess { model ->
                    registerLoading.value = false
                    if (model != null) {
                        applyCustomer(model)
                    } else {
                        onNotFound()
                    }
                }
                .onFailure {
                    registerLoading.value = false
                    MessageToaster.show(StringUtils.getString(R.string.common_fail))
                }
        }
    }

    /**
     * Puts the keyword into either the phone or the email field and leaves the other as "". On
     * success the new member becomes the current customer; failures go to ToastOnFailure.
     */
    fun registerMember(name: String, keyword: String) {
        val isEmail = keyword.contains("@")
        val phone = if (isEmail) "" else keyword
        val email = if (isEmail) keyword else ""

        registerCustomer(RegisterFormData(name, phone, email),
            { model ->
                applyCustomer(model)
            }, ToastOnFailure)
    }

    /**
     * Builds the request from the form, adding the user's supplierId as company_id and shopId as
     * shop_id, with "" when there is no user. registerLoading is cleared on both outcomes. A
     * successful result with null data clears loading but calls neither callback. A failure is
     * mapped to a string resource by exception type: duplicate phone, email or member card get
     * their own message, and anything else gets the common failure text. The throwable and that
     * resource go to onRegisterFail.
     */
    fun registerCustomer(
        data: RegisterFormData,
        onRegisterSuccess: ((CustomerModel) -> Unit)?,
        onRegisterFail: ((Throwable, Int) -> Unit)?
    ) {
        viewModelScope.launch {
            val requestData = CustomerModel()
            requestData.name = data.name
            requestData.phone = data.phone
            requestData.email = data.email
            requestData.company_id = user?.supplierId.orEmpty()
            requestData.shop_id = user?.shopId.orEmpty()
            requestData.belong_to = 1
            registerLoading.value = true
            val result = crmRepository.registerCustomer(requestData)
            result.onSuccess { registerData ->
                registerLoading.value = false
                if (registerData != null) {
                    onRegisterSuccess?.invoke(registerData)
                }
            }
            result.onFailure { throwable ->
                registerLoading.value = false
                val messageRes = when (throwable) {
                    is RepeatPhoneErrorException -> R.string.crm_register_repeat_phone_error
                    is RepeatEmailErrorException -> R.string.crm_register_repeat_email_error
                    is RepeatMemberCardErrorException -> R.string.crm_register_repeat_card_error
                    else -> R.string.common_fail
                }

                onRegisterFail?.invoke(throwable, messageRes)
            }
        }
    }

    fun resetOrder(isNeedAdBanner: Boolean) {
        // Selects the first category of the currently filtered list, so the active stock filter is
        // kept across the reset.
        selectCategory(categories.value?.firstOrNull()?.id)
        dishSearch.value = ""
        isSearching.value = false
        cart.clear()
        orderTypeMissing.value = true
        showCheckout.value = false
        selectedDish.value = null
        isTableSelected.value = false
        customer.value = CustomerModel()
        pendingSelection.value = null
        selectedKey = null
        selectedQuantity = 0
        optionSelections.clear()
        pizzaModifierSelections.clear()
        isDishSelected = false
        selectedCombo = null
        // The banner is shown only when it was asked for and the current kiosk setting has at
        // least one ad page image.
        adBannerVisible.value = if (isNeedAdBanner) {
            KioskSettingCache.currentSetting()?.ad_page_images?.isNotEmpty() == true
        } else {
            false
        }
        isSubmitting = false
    }

    /**
     * An empty query matches every dish, because contains("") is always true. Names match without
     * regard to case; dishes_code matches with case. The search always covers allDishesByCategory,
     * whatever the stock filter. distinctBy keeps the first occurrence of each dish id, so a dish
     * listed in two categories appears once.
     */
    fun searchDishes(dishSearch: String) {
        this.dishSearch.value = dishSearch
        searchResults.clear()
        val list = allDishesByCategory.values.map { dishList ->
            dishList.filter { dish ->
                dish.name.contains(dishSearch, ignoreCase = true) ||
                        dish.dishes_code.contains(dishSearch)
            }
        }.flatten()

        val distinct = list
            .distinctBy { it.id }

        searchResults.addAll(distinct)
    }

    fun clearSearch() {
        isSearching.value = false
        // Because an empty query matches everything, clearing fills searchResults with every dish
        // rather than emptying it.
        searchDishes("")
    }

    private fun applyCustomer(customer: CustomerModel) {
        // MessageToaster's dialog state is set to null before the customer is stored and the
        // success toast is shown.
        MessageToaster.dialogState().value = null
        this.customer.value = customer
        MessageToaster.showSuccess(StringUtils.getString(R.string.member_sign_in_success))
    }

    fun resetCustomer() {
        customer.value = CustomerModel()
    }

    // Dishes of the selected category are taken from the map of the current stock filter
    fun selectCategory(categoryId: String?) {
        selectedCategoryId.value = categoryId
        categoryId?.let {
            val dishes = when (currentFilter.value) {
                IN_STOCK -> inStockDishesByCategory
                OUT_OF_STOCK_TODAY -> outOfStockDishesByCategory
                else -> allDishesByCategory
            }
            categoryDishes.value = mapOf(it to (dishes[it] ?: emptyList()))
        }
    }

    /**
     * Choosing a type always marks it present and valid, resets isSubmitting and starts a fresh
     * dish load.
     */
    fun changeOrderType(type: String) {
        viewModelScope.launch {
            orderType.value = type
            orderTypeMissing.value = false
            orderTypeValid.value = true
            isSubmitting = false
            reloadDishes()
        }
    }


    /**
     * Prepares the UI state for configuring one dish. It first resets the count of every extra
     * value on the dish model to 1, then clears all earlier per-dish selections, then branches. A
     * pizza dish goes to pizzaHelper, a pizza builder fills toppingsByLevel, and any other dish
     * gets a default SKU and its option and needing maps.
     */
    fun selectDish(dish: DishesModel) {
        selectedDish.value = dish
        // The counts are changed on the dish's own value objects, so every holder of this
        // DishesModel sees them reset.
        dish.extra_option_list?.forEach { extra ->
            extra.values?.forEach { value -> value.count.value = 1 }
        }
        dish.extra_needing_list?.forEach { extra ->
            extra.values?.forEach { value -> value.count.value = 1 }
        }
        DishUtils.allExtraModels(dish).forEach { model ->
            model.values?.forEach { value -> value.count.value = 1 }
        }
        dish.pizza_builder_steps?.forEach { step ->
            step.items?.forEach { item ->
                if (item.group_type ==2 && item.extra_option != null ) {
                    item.extra_option?.values?.forEach { value -> value.count.value = 1 }
                }
            }
        }
        optionSelections.clear()
        needSelections.clear()
        pizzaModifierSelections.clear()
        isDishSelected = false
        selectedCombo = null
        pendingSelection.value = null
        selectedKey = null
        selectedQuantity = 0
        selectedPizzaSize.value = null
        toppingsByLevel.clear()
        selectedToppings.clear()
        if (DishUtils.isPizzaDish(dish)) {
            pizzaHelper.selectDish(dish)
        } else if (DishUtils.isPizzaBuilder(dish)) {
            DishUtils.fillToppings(dish, toppingsByLevel)
            // A builder's size is one of its SKUs in stock: none until one is picked, unless only one is left.
            selectedSku.value = dish.sku_list?.singleOrNull { it.stock_status == "in_stock" }
        } else {
            // Prefers an in-stock SKU marked as default, then any in-stock SKU, and otherwise
            // null. For example, [A default but out of stock, B in stock] selects B.
            val defaultSku = dish.sku_list?.firstOrNull {
                it.spec.is_default && it.stock_status == "in_stock"
            } ?: dish.sku_list?.firstOrNull { it.stock_status == "in_stock" }
            selectedSku.value = defaultSku
            extraOptionMap.clear()
            extraNeedingMap.clear()
            DishUtils.fillMap(DishUtils.extraOptionsMap(dish), extraOptionMap)
            DishUtils.fillMap(DishUtils.extraNeedingsMap(dish), extraNeedingMap)
        }
    }

    /**
     * Finds the cart entry by building a probe ShoppingCarDishes from the selection and taking its
     * shoppingCarId. Add on an existing entry raises its quantity by the given quantity. Sub
     * lowers it by exactly 1 and removes the entry when it is 1; any other operation is ignored.
     * For a missing entry only Add creates one; Sub does nothing. For example, adding the same
     * selection twice with a quantity of 2 leaves one entry with a quantity of 4.
     */
    fun updateCart(
        operateType: DishesOperate,
        dish: DishesModel,
        selectedSku: SkuModel? = null,
        selectedOptions: Map<String, List<ExtraValue>>? = null,
        selectedNeeds: Map<String, List<ExtraValue>>? = null,
        quantity: Int = 1,
        selectedComboProducts: List<SelectedComboProduct>? = null,
        pizzaSizeItem: PizzaSizeGroupItem? = null,
        pizzaModifiers: Map<String, List<ExtraValue>>? = null,
        pizzaToppings: List<SelectedTopping>? = null
    ) {
        // The option values from all groups are merged into one list for DishUtils.dishPrice.
        val extraValue = selectedOptions?.map { entry -> entry.value }?.flatten()
        val pizzaSize = mutableStateOf(pizzaSizeItem)
        val toppings = mutableStateListOf<SelectedTopping>().apply {
            if (pizzaToppings != null) addAll(pizzaToppings)
        }
        val identity = ShoppingCarDishes(
            dishes = dish,
            skuList = selectedSku,
            hotel_feature_extra_option = selectedOptions,
            hotel_feature_needing = selectedNeeds,
            combo_extra_option_list = selectedComboProducts,
            pizzaSize = pizzaSize,
            toppings = toppings,
            toppingsByLevel = pizzaModifiers
        ).shoppingCarId
        val existing = cart[identity]
        if (existing != null) {
            when (operateType) {
                DishesOperate.Add -> existing.quantity.value += quantity
                DishesOperate.Sub -> when {
                    existing.quantity.value == 1 -> cart.remove(identity)
                    existing.quantity.value > 1 -> existing.quantity.value -= 1
                }
                else -> {}
            }
        } else if (operateType == DishesOperate.Add) {
            // The new entry stores copies made with copy() of the SKU and of each option and
            // needing value, rather than the objects the caller passed in.
            val skuCopy = selectedSku?.copy()
            val safeOptions = selectedOptions?.mapValues { entry ->
                entry.value.map { option -> option.copy() }
            }
            val safeNeeds = selectedNeeds?.mapValues { entry ->
                entry.value.map { option -> option.copy() }
            }
            // How the price is chosen: a pizza builder is priced by the calculator's totalPrice
            // for the given quantity, a pizza dish takes pizzaHelper's current price, and any
            // other dish uses DishUtils.dishPrice with the SKU, the merged options and the
            // needings.
            val finalPrice = if (DishUtils.isPizzaBuilder(dish)) {
                val pizzaLine = ShoppingCarDishes(
                    dishes = dish,
                    skuList = null,
                    hotel_feature_extra_option = null,
                    hotel_feature_needing = null,
                    extraPrice = null,
                    extraNeedingPrice = null,
                    price = mutableStateOf(0L),
                    quantity = mutableStateOf(quantity),
                    pizzaSize = mutableStateOf(pizzaSizeItem),
                    toppings = mutableStateListOf<SelectedTopping>().apply {
                        if (pizzaToppings != null) addAll(pizzaToppings)
                    },
                    toppingsByLevel = pizzaModifiers
                )
                pizzaPriceCalculator.calculate(pizzaLine).totalPrice
            } else if (DishUtils.isPizzaDish(dish)) {
                pizzaHelper.currentPrice()
            } else {
                DishUtils.dishPrice(dish, selectedSku, extraValue, selectedNeeds)
            }

            // The stored entry gets its own new price, quantity, size and topping state objects,
            // so later edits to the builder state do not reach the cart line.
            cart[identity] = ShoppingCarDishes(
                dishes = dish,
                skuList = skuCopy,
                hotel_feature_extra_option = safeOptions,
                hotel_feature_needing = safeNeeds,
                price = mutableStateOf(finalPrice),
                quantity = mutableStateOf(quantity),
                pizzaSize = mutableStateOf(pizzaSizeItem),
                combo_extra_option_list = selectedComboProducts,
                toppings = mutableStateListOf<SelectedTopping>().apply {
                    if (pizzaToppings != null) addAll(pizzaToppings)
                },
                toppingsByLevel = pizzaModifiers
            )
        }
    }

    fun removeCart(selectedDish: ShoppingCarDishes) {
        // The key is taken from the entry's shoppingCarId, the same key under which updateCart
        // stored it.
        cart.remove(selectedDish.shoppingCarId)
    }

    fun selectSku(sku: SkuModel) {
        // SKUs whose stock status is not "in_stock" are ignored, and the current selection is
        // kept.
        if (sku.stock_status == "in_stock") {
            selectedSku.value = sku
        }
    }

    /**
     * Returns the unit price from DishUtils.priceOf. As a side effect, it writes that price into
     * the cart entry whose key matches a probe carrying only this dish and SKU, with no options or
     * needings, when such an entry exists.
     */
    fun dishPrice(dish: DishesModel, selectedSku: SkuModel?): Long {
        val currentCartItem = ShoppingCarDishes(
            dishes = dish,
            skuList = selectedSku,
            hotel_feature_extra_option = null,
            hotel_feature_needing = null
        )
        val cartedItem = cart[currentCartItem.shoppingCarId]
        val unitPrice = DishUtils.priceOf(dish, selectedSku)
        cartedItem?.price?.value = unitPrice
        return unitPrice
    }

    fun clearPizzaSelection() {
        // Clears only the pizza size and topping state; the dish, SKU and extra selections stay as
        // they are.
        isSubmitting = false
        selectedPizzaSize.value = null
        selectedToppings.clear()
        toppingsByLevel.clear()
    }

    /**
     * Removes the matching cart entries at once, before the dish reload started here finishes. An
     * entry is matched when its shoppingCarId appears in dishesIds.
     */
    fun clearCarts(dishesIds: Array<String>) {
        viewModelScope.launch {
            loadAllDishes()
        }
        cart.entries.removeAll { dishesIds.contains(it.value.shoppingCarId) }
    }

    companion object {
        /**
         * The order type values are matched exactly in loadTable. The filter keys are matched in
         * filterCategories, where any other string shows all categories.
         */
        const val ORDER_TYPE_IN_STORE = "in-store"
        const val ORDER_TYPE_TAKE_AWAY = "take-away"
        const val IN_STOCK = "in_stock"
        const val OUT_OF_STOCK_TODAY = "out_of_stock_today"
    }
}


/**
 * The default failure handler for registerMember: it ignores the throwable and shows the resource
 * chosen by registerCustomer.
 */
private val ToastOnFailure: (Throwable, Int) -> Unit = { _, messageRes ->
    MessageToaster.show(StringUtils.getString(messageRes))
}

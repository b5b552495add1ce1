package com.fensaren.phone_report.main_report.model

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import com.fensaren.data.shop.model.ShopAccountModel
import com.fensaren.data.shop.model.ShopRoleModel
import com.fensaren.data.shop.model.SupplierShopsItemModel

/** One row of a filter list: what it shows and the id it stands for. */
data class FilterBarItemModel(val name: String, val value: Any?)

/** A tab of the report page. */
data class ReportTabModel(val name: String, val key: String)

/** A line of a sales summary; sign marks an amount taken off ("-") or added ("+"). */
data class CompletedOrdersInfoItemModel(val name: String, val amount: Long, val sign: String = "")

/**
 * The report page's filter: the period and the shops. No selected shop means all shops for a user
 * who may see the company's data, and the user's own shop otherwise.
 */
open class ReportPageFilterBarStateModel : ReportFilterTimeStateModel() {
    var hasViewMultiShopPermission = false
        private set
    var originalShopList: List<SupplierShopsItemModel> = emptyList()
        private set
    private var ownShop = SupplierShopsItemModel()
    val shopDataList = mutableStateListOf<FilterBarItemModel>()
    val selectedShopIndex = mutableStateOf(-1)

    val selectedOriginalShop: SupplierShopsItemModel?
        get() = originalShopList.getOrNull(selectedShopIndex.value)

    val selectedShopIdList: List<String>
        get() = selectedOriginalShop?.let { listOf(it.shop_id) }
            ?: if (hasViewMultiShopPermission) originalShopList.map { it.shop_id } else listOf(ownShop.shop_id)

    /** The shop named on the filter bar; null while all shops are shown. */
    val selectedShopName: String?
        get() = selectedOriginalShop?.name ?: ownShop.name.takeUnless { hasViewMultiShopPermission && originalShopList.size > 1 }

    init {
        selectTimeType(ReportFilterTimeType.Today)
    }

    fun isSelectedAll() = selectedOriginalShop == null

    fun setViewMultiShopPermission(permission: Boolean) {
        hasViewMultiShopPermission = permission
    }

    /** A null list leaves only the user's own shop. The selection goes back to none. */
    fun setShopList(shops: List<SupplierShopsItemModel>?, ownShop: SupplierShopsItemModel) {
        this.ownShop = ownShop
        originalShopList = shops ?: listOf(ownShop)
        shopDataList.clear()
        shopDataList.addAll(originalShopList.map { FilterBarItemModel(it.name, it.shop_id) })
        selectedShopIndex.value = -1
    }

    fun selectShop(index: Int) {
        selectedShopIndex.value = index
    }
}

/** The attendance tab's filter: the page filter plus the staff role and account of one shop. */
class AttendanceReportPageFilterBarStateModel : ReportPageFilterBarStateModel() {
    var isRoleSupplier = false
        private set
    var originalRoleList: List<ShopRoleModel> = emptyList()
        private set
    private var accountList: List<ShopAccountModel> = emptyList()
    val selectedRoleIndex = mutableStateOf(-1)
    val selectedAccountIndex = mutableStateOf(-1)

    private val selectedRole get() = originalRoleList.getOrNull(selectedRoleIndex.value)
    private val accountsOfRole get() = accountList.filter { selectedRole == null || it.role_id == selectedRole?.id }

    /** The accounts of the selected role, or all accounts when no role is selected. */
    val accountListByRole: List<FilterBarItemModel>
        get() = accountsOfRole.map { FilterBarItemModel(it.name ?: "", it.id) }

    val selectedRoleIdList: List<String>
        get() = listOfNotNull(selectedRole?.id)

    val selectedAccountIdList: List<String>
        get() = listOfNotNull(accountsOfRole.getOrNull(selectedAccountIndex.value)?.id)

    fun setViewMultiShopPermission(permission: Boolean, isRoleSupplier: Boolean) {
        setViewMultiShopPermission(permission)
        this.isRoleSupplier = isRoleSupplier
    }

    /** Roles and accounts belong to one shop. */
    fun isSelectedShop() = selectedShopIdList.size == 1

    /** [resetStaffFilter] clears the role and account chosen for the previous shop. */
    fun selectShop(index: Int, resetStaffFilter: Boolean) {
        selectShop(index)
        if (resetStaffFilter) selectRole(-1, true)
    }

    fun setRoleList(roles: List<ShopRoleModel>) {
        originalRoleList = roles
    }

    fun setAccountList(accounts: List<ShopAccountModel>) {
        accountList = accounts
    }

    /** [resetAccount] clears the account, which may not have the new role. */
    fun selectRole(index: Int, resetAccount: Boolean) {
        selectedRoleIndex.value = index
        if (resetAccount) selectedAccountIndex.value = -1
    }

    fun selectAccount(index: Int) {
        selectedAccountIndex.value = index
    }
}

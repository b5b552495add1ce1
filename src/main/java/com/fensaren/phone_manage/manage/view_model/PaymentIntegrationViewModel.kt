/*
 * Keeps the terminal list of the selected platform in step with the backend. Every change (a
 * platform switch, a save or a delete) ends in load, which replaces the list with the server's
 * copy. terminalId and posId hold the form's input; edit fills them from a listed terminal, and
 * save writes them back. failed records whether the last save or delete failed.
 */
package com.fensaren.phone_manage.manage.view_model

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.checkout.model.ThirdPartyTerminalItemModel
import com.fensaren.data.shop.model.payment_terminal_brand_dejavoo
import com.fensaren.data.shop.model.payment_terminal_brand_ghl
import com.fensaren.data.shop.model.payment_terminal_brand_pax
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

/** The shop's third-party payment terminals of one platform: listed, added, edited and deleted. */
@HiltViewModel
class PaymentIntegrationViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository,
) : ViewModel() {
    val platforms = listOf(payment_terminal_brand_pax, payment_terminal_brand_dejavoo, payment_terminal_brand_ghl)
    /**
     * Starts at the first entry of platforms; selectPlatform changes it and reloads.
     */
    val platform = mutableStateOf(platforms.first())
    val terminals = mutableStateListOf<ThirdPartyTerminalItemModel>()
    val terminalId = mutableStateOf("")
    val posId = mutableStateOf("")

    /** The terminal being edited; saving replaces it. */
    val editing = mutableStateOf<ThirdPartyTerminalItemModel?>(null)
    val failed = mutableStateOf(false)

    /**
     * Without user info the shop id is empty, and requests are still sent with it.
     */
    private suspend fun shopId() = userRepository.getUserInfo()?.user?.shopId.orEmpty()

    fun selectPlatform(name: String) {
        platform.value = name
        load()
    }

    fun load() {
        viewModelScope.launch {
            // A null response or null items empties the list instead of keeping the old entries.
            val list = shopRepository.getThirdPartyTerminalList(shopId(), platform.value)?.items.orEmpty()
            terminals.clear()
            terminals.addAll(list)
        }
    }

    fun edit(item: ThirdPartyTerminalItemModel) {
        editing.value = item
        terminalId.value = item.terminal_id
        posId.value = item.pos_id
    }

    fun save() {
        // Blank input returns before anything is sent. The values are trimmed only after this
        // check, so " a " is saved as "a".
        if (terminalId.value.isBlank() || posId.value.isBlank()) return
        viewModelScope.launch {
            // An edit is saved as a delete of the old terminal followed by an upsert. The delete's
            // result is not looked at, so failed reflects only the upsert. If the upsert fails,
            // the form keeps its input and editing stays set.
            editing.value?.let { remove(it) }
            val item = ThirdPartyTerminalItemModel(shopId(), platform.value, terminalId.value.trim(), posId.value.trim())
            failed.value = shopRepository.upsertThirdPartyTerminal(item).isFailure
            if (!failed.value) {
                editing.value = null
                terminalId.value = ""
                posId.value = ""
            }
            // Reloads whether or not the upsert worked, so the list shows what the server holds.
            load()
        }
    }

    fun delete(item: ThirdPartyTerminalItemModel) {
        viewModelScope.launch {
            // failed is overwritten on each call, so a successful delete clears an earlier
            // failure.
            failed.value = remove(item).isFailure
            load()
        }
    }

    private suspend fun remove(item: ThirdPartyTerminalItemModel) =
        shopRepository.deleteThirdPartyTerminal(item.shop_id, item.platform, item.terminal_id, item.pos_id)
}

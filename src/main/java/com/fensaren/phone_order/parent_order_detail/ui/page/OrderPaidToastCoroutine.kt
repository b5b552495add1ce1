/*
 * Keeps a toast showing for two seconds, then sets its visibility to false.
 */
package com.fensaren.phone_order.parent_order_detail.ui.page

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun OrderPaidToastCoroutine(toastVisible: MutableState<Boolean>) {
    delay(2000)
    setToastVisible(toastVisible, false)
}

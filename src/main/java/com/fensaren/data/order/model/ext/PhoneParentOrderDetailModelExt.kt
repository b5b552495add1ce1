/*
 * Derives payment facts from a possibly null parent order: payingInfo text parsed into a
 * PaxEcrPayingModel marks a paying order, the fare version selects the fee rules, and the payment
 * method picks online or offline details.
 */
package com.fensaren.data.order.model.ext

import com.blankj.utilcode.util.GsonUtils
import com.fensaren.data.order.model.detail.OnAndOfflinePayment
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.data.pay.pax_si.model.PaxEcrPayingModel

fun PhoneParentOrderDetailModel?.getPayingInfoModel(): PaxEcrPayingModel? {
    var paxEcrPayingModel: PaxEcrPayingModel? = null
    val info = this?.payingInfo ?: ""
    try {
        // Missing or empty payingInfo, or any exception while parsing, returns null.
        if (info.isNotEmpty()) {
            return GsonUtils.fromJson(
                this?.payingInfo ?: "",
                PaxEcrPayingModel::class.java
            )
        }
    } catch (e: Exception) {
        paxEcrPayingModel = null
    }
    return paxEcrPayingModel
}

// 是否为新的计费规则
fun PhoneParentOrderDetailModel?.isFeeV2(): Boolean {
    return "v2" == this?.fare?.version
}

fun PhoneParentOrderDetailModel?.isPayingOrder(): Boolean {
    return getPayingInfoModel() != null
}

fun PhoneParentOrderDetailModel?.getPayment(): OnAndOfflinePayment? {
    if (this == null) {
        return null
    }
    // Any method but "online", null included, uses offline_payment.
    return if (payment?.payment_method == "online") {
        payment?.online_payment
    } else {
        payment?.offline_payment
    }
}

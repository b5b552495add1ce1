package com.fensaren.phone_common.checkout.model

import com.fensaren.data.shop.model.PhonePayChannelListModel

/** The channel a pay option charges through (its enum): "cash", "stripe", "ghl", ... */
val PhonePayChannelListModel.paymentChannel: String get() = enum.orEmpty()

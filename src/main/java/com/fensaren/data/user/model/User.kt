package com.fensaren.data.user.model

import com.google.gson.annotations.SerializedName

/** The signed-in user; role "supplier" sees every shop of the supplier. */
data class User(
    @SerializedName(value = "user_id", alternate = ["userId"]) val userId: String = "",
    val name: String = "",
    val nickname: String = "",
    val username: String = "",
    @SerializedName(value = "shop_id", alternate = ["shopId"]) val shopId: String = "",
    @SerializedName(value = "shop_name", alternate = ["shopName"]) val shopName: String = "",
    @SerializedName(value = "supplier_id", alternate = ["supplierId"]) val supplierId: String = "",
    val country: String = "",
    val role: String = "",
    val shop_source: String = "",
    val permissions: List<String>? = null,
)

/** The stored session: the token sent as Authorization and the user it belongs to. */
data class LoginInfoModel(
    val token: String = "",
    val user: User = User(),
)

package com.fensaren.phone_common.login.model

/** The account a web page registered, handed to sign-in. */
data class LoginInfoModel(val username: String, val password: String)

package com.fensaren.data.crm.model

/**
 * Customer registration form data holder.
 */
data class RegisterFormData(
    val name: String = "",
    val phone: String = "",
    val email: String = "",
)

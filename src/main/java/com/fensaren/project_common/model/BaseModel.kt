package com.fensaren.project_common.model

/** The backend's answer envelope: code 0 is success. */
data class BaseModel<T>(
    val code: Int = 0,
    val msg: String = "",
    val reason: String = "",
    val data: T? = null,
)

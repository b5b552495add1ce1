package com.fensaren.project_common.net

/** A business failure the backend answered with a non-zero code. */
class CommonApiException(val msg: String? = null) : Exception(msg)

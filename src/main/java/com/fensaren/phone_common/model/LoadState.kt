package com.fensaren.phone_common.model

/** Where a screen's loading stands. */
enum class LoadState { NoLoading, Idle, Loading, Completed, Empty, Error }

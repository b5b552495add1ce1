package com.fensaren.phone_common.model

/** A one-off event for a screen: its name and what it carries. */
data class EventModel<out T>(val event: String, val data: T? = null)

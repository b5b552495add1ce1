package com.fensaren.data.subscription.model

/** A subscription purchase created on the backend. */
class SubscriptionOrderModel

package com.fensaren.phone_common.subscription.view_model

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** The main screen's subscription scope; it holds no state of its own. */
@HiltViewModel
class SubscriptionViewModel @Inject constructor() : ViewModel()

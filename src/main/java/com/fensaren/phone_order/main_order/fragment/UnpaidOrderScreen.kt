package com.fensaren.phone_order.main_order.fragment

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import com.fensaren.phone_order.main_order.ui.view.ExperienceModeListView
import com.fensaren.phone_order.main_order.ui.view.UnpaidOrderListView
import experience.ExperienceModeManager

/** The unpaid orders, or sample orders while the shop is in experience mode. */
@Composable
fun UnpaidOrderScreen() {
    if (ExperienceModeManager.isExperienceMode()) Column { ExperienceModeListView() } else UnpaidOrderListView()
}

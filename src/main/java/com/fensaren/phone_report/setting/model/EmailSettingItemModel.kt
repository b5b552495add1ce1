/*
 * Holds one email entry and its error tip flag as Compose state.
 */
package com.fensaren.phone_report.setting.model

import androidx.compose.runtime.MutableState

class EmailSettingItemModel(
    val email: MutableState<String>,
    val isShowErrorTips: MutableState<Boolean>,
)

package com.fensaren.phone_app.main.model

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/** One tab of the main screen: the page MainPagerAdapter shows for it, its title and icon. */
data class NavigationTabModel(
    val pageName: String,
    @StringRes val title: Int,
    @DrawableRes val icon: Int,
)

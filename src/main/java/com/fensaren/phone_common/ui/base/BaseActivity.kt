package com.fensaren.phone_common.ui.base

import android.graphics.Color
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.BarUtils

/** Base of the app's activities: the route's extras, the status bar style and the page name used in tracking. */
abstract class BaseActivity : FragmentActivity() {

    open fun getPageName(): String = ""

    /** White status bar with dark icons; a page with another look overrides it. */
    open fun applyStatusBarStyle() {
        BarUtils.setStatusBarColor(this, Color.WHITE)
        BarUtils.setStatusBarLightMode(this, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fills the @Autowired fields from the route's extras.
        ARouter.getInstance().inject(this)
        applyStatusBarStyle()
    }
}

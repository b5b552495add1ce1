package com.fensaren.phone_common.ui.base

import androidx.fragment.app.Fragment

/** Base of the app's fragments: loads on first show and refreshes on each later show. */
abstract class BaseFragment : Fragment() {
    private var initialized = false

    open fun getPageName(): String = ""

    /** Runs the first time the page is shown. */
    open fun lazyInit() {}

    /** Runs each later time the page is shown again. */
    open fun refresh() {}

    override fun onResume() {
        super.onResume()
        if (initialized) {
            refresh()
        } else {
            initialized = true
            lazyInit()
        }
    }
}

/*
 * Supplies ViewPager2 pages from a list of tab keys: each position's key picks the manage, report
 * or order fragment, and the page count follows the list size.
 */
package com.fensaren.phone_app.main.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.fensaren.phone_app.main.view_model.MainViewModel
import com.fensaren.phone_manage.manage.fragment.ManageFragment
import com.fensaren.phone_order.main_order.fragment.OrderFragment
import com.fensaren.phone_report.main_report.fragment.ReportFragment

class MainPagerAdapter(
    activity: FragmentActivity,
    val navigationTabList: List<String>
): FragmentStateAdapter(activity) {
    override fun getItemCount(): Int = navigationTabList.size

    /**
     * An unknown key or an out-of-range position falls through to a blank Fragment instead of
     * throwing.
     */
    override fun createFragment(position: Int): Fragment = when (navigationTabList.getOrNull(position)) {
        MainViewModel.PAGE_MANAGE -> ManageFragment.newInstance()
        MainViewModel.PAGE_REPORT -> ReportFragment.newInstance()
        MainViewModel.PAGE_ORDER -> OrderFragment.newInstance()
        else -> Fragment()
    }
}

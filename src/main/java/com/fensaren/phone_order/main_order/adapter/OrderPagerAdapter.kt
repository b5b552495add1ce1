/*
 * Turns a list of tab names into pages for a ViewPager2. The page count is the list size, and each
 * position builds the fragment for the name at that index.
 */
package com.fensaren.phone_order.main_order.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.fensaren.phone_order.main_order.fragment.HistoryOrderFragment
import com.fensaren.phone_order.main_order.fragment.NewOrderFragment
import com.fensaren.phone_order.main_order.fragment.UnpaidOrderFragment

/** One page per order tab name ("new_order", "unpaid", "history"), in the order of [tabs]. */
class OrderPagerAdapter(fragment: Fragment, private val tabs: List<String>) : FragmentStateAdapter(fragment) {
    override fun getItemCount() = tabs.size

    /**
     * Only "new_order" and "unpaid" are matched. Every other name, including a misspelled one,
     * gets the history page.
     */
    override fun createFragment(position: Int): Fragment = when (tabs[position]) {
        "new_order" -> NewOrderFragment()
        "unpaid" -> UnpaidOrderFragment()
        else -> HistoryOrderFragment()
    }
}

/*
 * Supplies one page per status from CallServiceStatus.statusList(), each a CallServiceFragment
 * built for that status.
 */
package com.fensaren.phone_manage.call_service.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.fensaren.phone_manage.call_service.fragment.CallServiceFragment

import constants.CallServiceStatus

internal class CallServicePagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    override fun getItemCount() = CallServiceStatus.statusList().size

    /**
     * Position indexes the same list as getItemCount, so page 0 shows the first status.
     */
    override fun createFragment(position: Int): Fragment = CallServiceFragment(
        serviceStatus = CallServiceStatus.statusList()[position],
    )
}

/*
 * Hosts a service-request screen whose Compose header and footer wrap a ViewPager2 of tab pages.
 * The selected page lives in one MutableStateFlow: the header reports selections through
 * setCurrentPage, and a collector running while resumed moves the pager without animation, since
 * swiping is disabled.
 */
package com.fensaren.phone_manage.call_service.activity

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_manage.call_service.adapter.CallServicePagerAdapter
import com.fensaren.phone_manage.databinding.ActivityCallServiceBinding
import components.CallServiceContent
import components.footerContent
import dagger.hilt.android.AndroidEntryPoint
import tabs.CallServiceTabs
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect

@AndroidEntryPoint
@Route(path = "/phone_manage/call_service")
internal class CallServiceActivity : Hilt_CallServiceActivity() {

    override fun getPageName(): String {
        return "service_request"
    }

    val binding by lazy { ActivityCallServiceBinding.inflate(layoutInflater) }

    private var currentPage = MutableStateFlow(0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initView(currentPage)
    }

    fun setCurrentPage(page: Int) {
        currentPage.value = page
    }

    fun initView(currentPage: MutableStateFlow<Int>) {
        binding.header.setContent {
            CallServiceContent(
                currentPage = currentPage,
                onSettingClick = { setCurrentPage(it) }
            )
        }
        binding.pager.adapter = CallServicePagerAdapter(this)
        binding.pager.isUserInputEnabled = false
        // Keeps every tab page alive offscreen, so switching tabs does not recreate them.
        binding.pager.offscreenPageLimit = CallServiceTabs.pages.size
        // launchWhenResumed suspends collection while not resumed; StateFlow then delivers the
        // latest page once collection continues.
        lifecycleScope.launchWhenResumed {
            currentPage.collect {
                binding.pager.setCurrentItem(it, false)
            }
        }

        binding.footer.setContent {
            footerContent()
        }
    }

}

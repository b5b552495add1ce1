/*
 * Shows the manage screen inside a fragment that can be opened by route path: each time its view
 * is built it starts the user and shop loads, then draws the Compose ManagePage with the host
 * activity and this fragment.
 */
package com.fensaren.phone_manage.manage.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_manage.manage.ui.page.ManagePage
import com.fensaren.phone_manage.manage.view_model.ManageViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
@Route(path = "/phone_manage/manage")
class ManageFragment : Hilt_ManageFragment() {
    /**
     * viewModels() ties this view model to the fragment, so it outlives configuration changes but
     * not the fragment itself.
     */
    val viewModel: ManageViewModel by viewModels()
    override fun getPageName(): String =
        "manage"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Both loads run on every view creation, so returning to this page from the back stack
        // repeats them.
        viewModel.loadUser()
        viewModel.loadShopInfo()
        return ComposeView(requireContext()).apply {
            setContent {
                ManagePage(requireActivity(), this@ManageFragment)
            }
        }
    }

    companion object {
        /**
         * No arguments Bundle is set.
         */
        fun newInstance() = ManageFragment()
    }
}

/*
 * Shows call-service records for one status in a Compose view and turns view-model events into
 * toasts. The status given at construction is kept in the arguments. lazyInit hands it to
 * CallServiceViewModel.initPage and then collects the view model's eventFlow through
 * ToastCollector.
 */
package com.fensaren.phone_manage.call_service.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.compose.ui.platform.ComposeView
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope

import com.fensaren.phone_manage.call_service.view_model.CallServiceViewModel

import dagger.hilt.android.AndroidEntryPoint

import screen.CallServiceScreenSingletons

@AndroidEntryPoint
internal class CallServiceFragment() : Hilt_CallServiceFragment() {
    // The status travels in the arguments, which the framework restores with the fragment.
    constructor(serviceStatus: String) : this() {
        arguments = bundleOf("serviceStatus" to serviceStatus)
    }

    /**
     * Falls back to an empty string when the key is absent, and throws if no arguments were set at
     * all.
     */
    val serviceStatus: String get() = requireArguments().getString("serviceStatus", "")

    private val viewModel by viewModels<CallServiceViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = ComposeView(requireContext()).apply {
        setContent(CallServiceScreenSingletons.content())
    }

    override fun lazyInit() {
        viewModel.initPage(serviceStatus)
        // Collection is paused while the fragment is below the resumed state.
        lifecycleScope.launchWhenResumed {
            viewModel.eventFlow.collect(ToastCollector)
        }
    }
}

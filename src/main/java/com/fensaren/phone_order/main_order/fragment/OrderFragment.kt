/*
 * Shows the order page as a Compose view and keeps the view model's volume progress in step with
 * the system music volume. On view creation it reads the music stream's maximum and current level,
 * then registers a receiver that pushes each new music volume to the view model. The receiver is
 * removed when the view is destroyed. lazyInit starts page loading and refreshes a notification
 * view model shared across the activity.
 */
package com.fensaren.phone_order.main_order.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.createViewModelLazy
import androidx.fragment.app.viewModels
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_common.manage.call_service_notification.view_model.CallServiceNotificationViewModel
import com.fensaren.phone_order.main_order.ui.page.OrderPage
import com.fensaren.phone_order.main_order.view_model.OrderViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
@Route(path = "/phone_order/order")
class OrderFragment : Hilt_OrderFragment() {

    private val viewModel: OrderViewModel by viewModels()

    private var volumeReceiver: BroadcastReceiver? = null

    /**
     * 初始化页面
     */
    override fun lazyInit() {
        this.viewModel.initPage()
        // Built on the activity's store, extras and factory, so this is the same instance other
        // screens of the activity get, and refresh acts on that shared state.
        val callServiceNotificationViewModel: Lazy<CallServiceNotificationViewModel> =
            this.createViewModelLazy(
                viewModelClass = CallServiceNotificationViewModel::class,
                storeProducer = { this.requireActivity().viewModelStore },
                extrasProducer = { this.requireActivity().defaultViewModelCreationExtras },
                factoryProducer = { this.requireActivity().defaultViewModelProviderFactory }
            )
        callServiceNotificationViewModel.value.refresh()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val audioManager = requireActivity().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The stream's maximum is passed before the first progress value, and both read only the
        // music stream.
        viewModel.setScale(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC))

        viewModel.updateProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
        volumeReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                if (intent?.action == "android.media.VOLUME_CHANGED_ACTION") {
                    // The extra defaults to -1 when absent, which never equals STREAM_MUSIC, so
                    // such broadcasts are ignored.
                    val streamType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1)
                    if (streamType == AudioManager.STREAM_MUSIC) {
                        // The level is read again from AudioManager rather than taken from the
                        // intent.
                        viewModel.updateProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
                    }
                }
            }
        }

        // 注册音量变化广播接收器
        requireActivity().registerReceiver(
            volumeReceiver,
            IntentFilter("android.media.VOLUME_CHANGED_ACTION")
        )

        return ComposeView(requireContext()).apply {
            setContent {
                OrderPage(this@OrderFragment)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The receiver was registered on the activity, so it is unregistered there too; clearing
        // the field stops a second unregister on a later destroy.
        volumeReceiver?.let {
            requireActivity().unregisterReceiver(it)
        }
        volumeReceiver = null
    }

    override fun getPageName(): String = "homepage"

    companion object {
        fun newInstance() = OrderFragment()
    }
}

package com.fensaren.phone_common.manage.call_service_notification.activity

import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.viewModels
import androidx.compose.ui.platform.ComposeView
import androidx.core.app.ActivityCompat
import com.fensaren.phone_common.manage.call_service_notification.ui.CallServiceNotificationView
import com.fensaren.phone_common.manage.call_service_notification.view_model.CallServiceNotificationViewModel
import com.fensaren.phone_common.ui.base.BaseActivity

/** Base of the activities that show the call-service notification over their content. */
abstract class GlobalNotificationActivity : BaseActivity() {
    private val callServiceNotificationViewModel: CallServiceNotificationViewModel by viewModels()

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Added after the page's own content, so it is drawn on top of it.
        ActivityCompat.requireViewById<ViewGroup>(this, android.R.id.content).addView(
            ComposeView(this).apply { setContent { CallServiceNotificationView(callServiceNotificationViewModel) } },
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP),
        )
    }
}

package com.fensaren.phone_common.manage.call_service_notification.activity

import com.fensaren.phone_common.ui.base.BaseActivity

/** Base of the activities that show the call-service notification over their content. */
abstract class GlobalNotificationActivity : BaseActivity()

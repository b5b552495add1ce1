/*
 * Opens as an ARouter route and shows the Compose content supplied by DeliveryContents, with no
 * state or logic of its own.
 */
package com.fensaren.phone_manage.delivery_setting.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import com.alibaba.android.arouter.facade.annotation.Route
import deliveryui.DeliveryContents

@Route(path = "/phone_manage/third_delivery_setting")
class ThirdDeliverySettingActivity : Hilt_ThirdDeliverySettingActivity() {
    /**
     * Overrides the base class page name with a fixed string.
     */
    override fun getPageName(): String =
        "delivery_integration"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent(
            content = DeliveryContents.content(),
        )
    }
}

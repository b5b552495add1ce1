/*
 * Opens the payment integration route and sets PaymentIntegrationContents as the whole Compose
 * screen, with no view model or event handling here.
 */
package com.fensaren.phone_manage.manage.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import com.alibaba.android.arouter.facade.annotation.Route
import manageui.PaymentIntegrationContents

@Route(path = "/phone_manage/payment_integration")
class PaymentIntegrationActivity : Hilt_PaymentIntegrationActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent(
            content = PaymentIntegrationContents.content(),
        )
    }
}

/*
 * Hosts the temporary-charge screen: shows the composed content, seeds the view model's selection
 * from charges in the launch intent, then collects view-model state so a confirm event returns the
 * selection.
 */
package com.fensaren.phone_checkout.temporary_price.activity

import android.os.Build
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_checkout.temporary_price.model.AdditionalCharges
import com.fensaren.phone_checkout.temporary_price.view_model.TemporaryChargeViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import screens.TemporaryChargeScreens
import java.util.UUID

@Route(path = "/phone_checkout/temporary_charge")
@AndroidEntryPoint
class TemporaryChargeActivity : Hilt_TemporaryChargeActivity() {
    val viewModel: TemporaryChargeViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent(content = TemporaryChargeScreens.INSTANCE.content())
        (if (Build.VERSION.SDK_INT >= 33) {
            intent?.getSerializableExtra(
                "temporary_charge",
                AdditionalCharges::class.java
            )
        } else {
            intent?.getSerializableExtra("temporary_charge")
        } as? AdditionalCharges)?.also {
            // Each charge gets a fresh random UUID key, so equal charges stay separate entries.
            it.additionalCharges.forEach { charge ->
                viewModel.selectedCharges()[UUID.randomUUID().toString()] = charge
            }
        }
        lifecycleScope.launch {
            viewModel.stateFlow().collect(ChargeConfirmHandler(this@TemporaryChargeActivity))
        }
    }
}

/*
 * Hosts the checkout screen for the order whose id comes in the intent, drawn by CheckoutComponent
 * from a Hilt-built CheckoutViewModel. Two result launchers feed that view model. The
 * temporary-charge page replaces its additional charges and then calls updateCountdown. The scan
 * page passes a scanned code to ghlWanPayCheckout. onCreate registers the view model as a
 * lifecycle observer and calls initData before composing the content.
 */
package com.fensaren.phone_checkout.checkout.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel
import com.fensaren.phone_checkout.temporary_price.contract.TemporaryChargeContract
import com.fensaren.phone_checkout.temporary_price.model.AdditionalCharges
import com.fensaren.phone_common.manage.call_service_notification.activity.GlobalNotificationActivity
import component.CheckoutComponent
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import theme.AppTheme

/** Checks out the order of the "order_id" extra; the order detail opens it. */
@Route(path = "/phone_checkout/checkout")
class CheckoutActivity : GlobalNotificationActivity(), GeneratedComponentManager<Any> {
    /**
     * It is lazy, so the Hilt component manager is only built when generatedComponent is first
     * called.
     */
    private val componentManager by lazy { ActivityComponentManager(this) }
    val viewModel: CheckoutViewModel by viewModels()

    /**
     * A null result leaves the current charges untouched.
     */
    private val temporaryCharges = registerForActivityResult(TemporaryChargeContract()) { result ->
        result?.let {
            // Clearing before adding replaces the whole list, so a charge removed on the charge
            // page is gone and kept ones are not doubled.
            viewModel.additionalCharges.clear()
            viewModel.additionalCharges.addAll(it.additionalCharges)
            viewModel.updateCountdown()
        }
    }

    /**
     * Payment starts only for a RESULT_OK result carrying a "content" extra; a cancelled scan or
     * one with no content does nothing.
     */
    private val scan = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        result.data?.getStringExtra("content")?.takeIf { result.resultCode == Activity.RESULT_OK }?.let(viewModel::ghlWanPayCheckout)
    }

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    /**
     * Wraps the default factory with Hilt's, so the by viewModels() delegate can build the
     * injected CheckoutViewModel.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(viewModel)
        // A missing "order_id" extra becomes an empty id.
        viewModel.initData(this, intent.getStringExtra("order_id").orEmpty(), "")
        setContent {
            AppTheme {
                // The charge page gets a copy of the current charges (toList), so the view model's
                // list changes only when the result comes back.
                CheckoutComponent().Content(viewModel, this, onAddCharges = {
                    temporaryCharges.launch(AdditionalCharges(viewModel.additionalCharges.toList()))
                })
            }
        }
    }

    /** Scans the customer's e-wallet code for a GHL QR payment. */
    fun startCamera() {
        // The scanner is started by class name, and scan_type selects its e-wallet mode; its
        // answer returns through the scan launcher.
        scan.launch(Intent().setClassName(this, "com.fensaren.phone_scan.activity.ScanActivity").putExtra("scan_type", "ghl_e_wallet_scan_pay"))
    }
}

/*
 * Typed launcher for the temporary-charge activity: input charges go into the "temporary_charge"
 * extra, and that same key is read back from the result intent.
 */
package com.fensaren.phone_checkout.temporary_price.contract

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.activity.result.contract.ActivityResultContract
import com.fensaren.phone_checkout.temporary_price.activity.TemporaryChargeActivity
import com.fensaren.phone_checkout.temporary_price.model.AdditionalCharges

class TemporaryChargeContract: ActivityResultContract<AdditionalCharges, AdditionalCharges?>() {
    override fun createIntent(context: Context, input: AdditionalCharges): Intent =
        Intent(context, TemporaryChargeActivity::class.java).putExtra("temporary_charge", input)

    /**
     * The result code is never checked: a missing intent yields null, while any returned intent
     * carrying the extra yields its charges.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): AdditionalCharges? =
        if (Build.VERSION.SDK_INT >= 33)
            intent?.getSerializableExtra("temporary_charge", AdditionalCharges::class.java)
        else
            intent?.getSerializableExtra("temporary_charge") as? AdditionalCharges
}

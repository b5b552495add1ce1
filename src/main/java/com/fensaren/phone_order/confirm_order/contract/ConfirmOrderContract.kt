/*
 * Opens ConfirmOrderActivity with the caller's bundle as its extras, and turns the activity's
 * reply into the string array stored under "sold_out_dishes".
 */
package com.fensaren.phone_order.confirm_order.contract

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContract
import com.fensaren.phone_order.confirm_order.activity.ConfirmOrderActivity

class ConfirmOrderContract : ActivityResultContract<Bundle, Array<String>>() {
    override fun createIntent(context: Context, input: Bundle): Intent {
        return Intent(context, ConfirmOrderActivity::class.java)
            .putExtras(input)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Array<String> {
        // The result code is ignored. A missing intent or extra gives an empty array, so callers
        // never receive null.
        return intent?.getStringArrayExtra("sold_out_dishes") ?: emptyArray()
    }
}

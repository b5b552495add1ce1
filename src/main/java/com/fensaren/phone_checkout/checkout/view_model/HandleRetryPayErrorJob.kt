/*
 * Decides how the checkout recovers after a retried payment fails. A PaxReportEcrNotFoundException
 * releases the order checkout lock through unlock-failed and unlocked actions. Any other error
 * marks the pay result as "pay_fail" and opens a yes/no notice dialog: confirm re-queries the
 * order's payment and cancel reloads the data.
 */
package com.fensaren.phone_checkout.checkout.view_model

import androidx.compose.ui.window.DialogProperties
import app.checkout.binding.orderCheckoutUnLock
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.pay.pax_si.exception.PaxReportEcrNotFoundException
import com.fensaren.phone_checkout.R
import dialog.CommonDialogParams
import dialog.CommonDialog

internal class HandleRetryPayErrorJob(
  private val error: Throwable,
  private val model: CheckoutViewModel,
  private val isPaxRetry: Boolean,
  private val isConfirm: Boolean,
  private val orderId: String,
) {
  fun handle() {
    // This error skips the dialog and goes straight to unlocking the order checkout.
    if (error is PaxReportEcrNotFoundException) {
      model.orderCheckoutUnLock(
        RetryPayUnlockFailedAction(model),
        RetryPayUnlockedAction(isPaxRetry, model),
      )
    } else {
      model.getPayResultText().value = "pay_fail"
      val title = StringUtils.getString(R.string.common_notice)
      val content = StringUtils.getString(R.string.ecr_no_response_tips_1)
      val content2 = StringUtils.getString(R.string.ecr_no_response_tips_2)
      val confirmText = StringUtils.getString(R.string.common_yes)
      val cancelText = StringUtils.getString(R.string.common_no)
      // Back press and outside taps cannot dismiss the dialog, so the user must choose confirm or
      // cancel.
      val properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)
      // isConfirm becomes the action's isPayStatusRetry, which chooses between setPayStatus and
      // updatePayState on confirm.
      val confirmAction = RetryPayErrorAction(error, isConfirm, model, orderId)
      val cancelAction = RetryPayCancelAction(error, model)
      CommonDialog.show(
        CommonDialogParams(
          title,
          content,
          content2,
          confirmText,
          cancelText,
          properties,
          confirmAction,
          cancelAction,
        ),
      )
    }
  }
}

package notifier

import com.blankj.utilcode.util.ToastUtils
import com.fensaren.phone_table.R

/** Tells the user an order was cancelled. */
object CancelNotifier {
    fun notifyCancelled() {
        ToastUtils.showShort(R.string.table_order_cancelled)
    }
}

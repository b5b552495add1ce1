/*
 * Wraps ConfirmOrderPage in a composable lambda that the confirm order activity uses as its
 * content.
 */
package confirmorderui

import androidx.compose.runtime.Composable
import com.fensaren.phone_order.confirm_order.ui.page.ConfirmOrderPage

/** The confirm order activity's content. */
object ConfirmOrderScreens {
    val content: @Composable () -> Unit = { ConfirmOrderPage() }
}

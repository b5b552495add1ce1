/*
 * Wraps SelectShopPage as a content lambda for its host screen.
 */
package manageui

import androidx.compose.runtime.Composable
import com.fensaren.phone_manage.manage.ui.page.SelectShopPage

object SelectShopContents {
    fun content(): @Composable () -> Unit = { SelectShopPage() }
}

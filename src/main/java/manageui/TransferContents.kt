/*
 * Lists one row per chat bot line and marks the current one through KefuTransfer.index. Picking a
 * row stores its index, launches the chat for that bot and closes this activity.
 */
package manageui

import android.app.Activity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.fensaren.phone_manage.R
import com.fensaren.phone_manage.manage.ui.page.KeFuUtil
import com.fensaren.phone_manage.manage.ui.page.KefuTransfer

/** The customer-service lines: picking one makes it the chat's line and opens the chat. */
object TransferContents {
    /**
     * Indexed by chat bot position, so it needs a name for every entry in KeFuUtil.chatBots.
     */
    private val lineNames = listOf(R.string.manage_kefu_store_support, R.string.manage_kefu_billing_support)

    /**
     * The context must be an Activity, since the cast fails otherwise.
     */
    fun content(): @Composable () -> Unit = {
        val activity = LocalContext.current as Activity
        Scaffold(topBar = { topbar.closingTopBar(stringResource(R.string.manage_customer_service)) }, backgroundColor = Color.White) {
            Column(Modifier.padding(it)) {
                KeFuUtil.chatBots.indices.forEach { index ->
                    val chosen = if (index == KefuTransfer.index) stringResource(R.string.manage_current) else ""
                    SettingRow(stringResource(lineNames[index]), chosen) {
                        KefuTransfer.index = index
                        KeFuUtil.launchQiYuServer(KeFuUtil.getKefuChatBot(index))
                        // Finishing makes back from the chat skip this list.
                        activity.finish()
                    }
                }
            }
        }
    }
}

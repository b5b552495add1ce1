/*
 * Builds the call-service page's header and footer. The header's selected tab follows a shared
 * MutableStateFlow, while clicks only report an index through onSettingClick. The caller has to
 * update currentPage for the highlight to move.
 */
package components

import android.app.Activity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.material.Tab
import androidx.compose.material.TabRow
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.fensaren.phone_manage.R
import kotlinx.coroutines.flow.MutableStateFlow
import tabs.CallServiceTabs
import theme.BodyStyle
import theme.PrimaryColor
import theme.TextSecondary
import widget.CommonAppBar

/** The call-service header: the app bar and one tab per service status; a tab click passes its index. */
@Composable
fun CallServiceContent(currentPage: MutableStateFlow<Int>, onSettingClick: (Int) -> Unit) {
    // Collected as state, so a new value in the flow re-selects the tab.
    val selected by currentPage.collectAsState()
    // A safe cast: if the context is not an Activity, back does nothing.
    val activity = LocalContext.current as? Activity
    Column {
        CommonAppBar(text = stringResource(R.string.manage_service_request), onBack = { activity?.finish() })
        // selected has to be a valid index into CallServiceTabs.pages for the indicator to have a
        // tab to mark.
        TabRow(selectedTabIndex = selected, backgroundColor = Color.White, contentColor = PrimaryColor) {
            // Tab order follows the pages list, and the index passed on click is the position in
            // that list.
            CallServiceTabs.pages.forEachIndexed { index, title ->
                Tab(
                    selected = index == selected,
                    onClick = { onSettingClick(index) },
                    text = { Text(stringResource(title), style = BodyStyle) },
                    unselectedContentColor = TextSecondary,
                )
            }
        }
    }
}

/** The call-service footer: room for the system navigation bar. */
@Composable
fun footerContent() {
    // Its height is only the navigation bar inset, so the area is zero-high when there is no bar.
    Spacer(Modifier.navigationBarsPadding())
}

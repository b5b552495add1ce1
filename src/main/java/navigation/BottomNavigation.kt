/*
 * Draws the main screen's bottom bar from a map of tab models, one item per value in the map's
 * iteration order; the keys are not used. Selection lives in MainViewModel: its selected page flow
 * decides which item is highlighted, and a tap sends the tab's pageName back to it.
 */
package navigation

import androidx.compose.foundation.layout.size
import androidx.compose.material.BottomNavigation
import androidx.compose.material.BottomNavigationItem
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_app.main.model.NavigationTabModel
import com.fensaren.phone_app.main.view_model.MainViewModel
import theme.PrimaryColor
import theme.TextSecondary
import androidx.compose.ui.graphics.Color

/** The main screen's bottom tabs; a tap selects the tab's page. */
@Composable
fun BottomNavigation(pages: Map<String, NavigationTabModel>) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so this shares
    // MainViewModel with other code under that owner.
    val viewModel: MainViewModel = viewModel()
    val selected by viewModel.selectedPageFlow().collectAsState()
    // Calls material's BottomNavigation, not itself; the arguments select that overload.
    BottomNavigation(backgroundColor = Color.White) {
        pages.values.forEach { tab ->
            BottomNavigationItem(
                selected = tab.pageName == selected,
                onClick = { viewModel.selectPage(tab.pageName) },
                icon = { Icon(painterResource(tab.icon), null, Modifier.size(22.dp)) },
                label = { Text(stringResource(tab.title)) },
                selectedContentColor = PrimaryColor,
                unselectedContentColor = TextSecondary,
            )
        }
    }
}

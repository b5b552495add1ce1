/*
 * Compose menus for the report screen, built from rows that show a label on the left and a value
 * with an arrow on the right. The two page menus pass each row's page key to the callback, not its
 * shown title. The attendance menu shows the shop, role and staff chosen in NewReportViewModel's
 * filter bar, falling back to an "all" text, and leaves the picking to the caller's three
 * callbacks.
 */
package reportmenu

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_report.R
import com.fensaren.phone_report.main_report.view_model.NewReportViewModel
import modifiers.appClickable
import theme.BodyStyle
import theme.TextSecondary

@Composable
private fun MenuRow(name: String, value: String, onClick: () -> Unit) {
    // Modifier order matters here: the background and the click area sit outside the padding, so
    // the whole padded row is white and tappable.
    Row(Modifier.fillMaxWidth().background(Color.White).appClickable(onClick).padding(16.dp)) {
        Text(name, style = BodyStyle, modifier = Modifier.weight(1f))
        Text("$value ›", style = BodyStyle.copy(color = TextSecondary))
    }
}

@Composable
private fun PageMenu(pages: List<Pair<String, Int>>, onPageNameSelect: (String) -> Unit) = Column {
    // Page rows pass an empty value, so only the arrow shows on the right.
    pages.forEach { (page, name) -> MenuRow(stringResource(name), "") { onPageNameSelect(page) } }
}

/** The web report pages of the in-store orders, by page name. */
object InStoreOrdersMenu {
    @Composable
    fun Content(onPageNameSelect: (String) -> Unit) = PageMenu(
        listOf("payment_report" to R.string.report_payment_report, "special_case_report" to R.string.report_special_case), onPageNameSelect,
    )
}

/** The web report pages of the online orders, by page name. */
object OnlineOrdersMenu {
    @Composable
    fun Content(onPageNameSelect: (String) -> Unit) = PageMenu(
        listOf("online_order_source" to R.string.report_online_order_source, "online_product_report" to R.string.report_online_products),
        onPageNameSelect,
    )
}

/** The attendance list's shop, role and staff filters with what each holds. */
object AttendanceMenu {
    @Composable
    fun Content(onSelectAttendanceShop: () -> Unit, onSelectAttendanceRole: () -> Unit, onSelectAttendanceAccount: () -> Unit) {
        // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so the menu
        // reads the same filter state as the host that owns it.
        val state = viewModel<NewReportViewModel>().attendanceFilterBarState
        // An index outside the list, such as -1, gives null, and the row then shows the all-roles
        // text; the staff row below works the same way.
        val role = state.originalRoleList.getOrNull(state.selectedRoleIndex.value)?.name
        val account = state.accountListByRole.getOrNull(state.selectedAccountIndex.value)?.name
        Column {
            MenuRow(stringResource(R.string.report_shop), state.selectedShopName ?: stringResource(R.string.report_all_shops), onSelectAttendanceShop)
            MenuRow(stringResource(R.string.attendance_role), role ?: stringResource(R.string.attendance_all_roles), onSelectAttendanceRole)
            MenuRow(stringResource(R.string.attendance_staff), account ?: stringResource(R.string.attendance_all_staffs), onSelectAttendanceAccount)
        }
    }
}

/*
 * Provides the filter bars at the top of the report pages and the bottom-sheet contents they open.
 * The bars read their selected shop and period from NewReportViewModel and only report taps,
 * leaving the caller to open or close sheets through the open flags and click callbacks. The
 * sheets draw a searchable choice list or the fixed period list and hand each tap back.
 * FilterItem, FilterBar, SheetHeader and SheetRow are the shared building blocks.
 */
package filter

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_report.R
import com.fensaren.phone_report.main_report.model.FilterBarItemModel
import com.fensaren.phone_report.main_report.model.ReportFilterTimeStateModel
import com.fensaren.phone_report.main_report.model.ReportFilterTimeType
import com.fensaren.phone_report.main_report.ui.view.periodName
import com.fensaren.phone_report.main_report.view_model.NewReportViewModel
import modifiers.appClickable
import theme.BodyStyle
import theme.CaptionTextStyle
import theme.DividerColor
import theme.LabelTextStyle
import theme.PrimaryColor
import theme.TextSecondary
import theme.TitleStyle
import widget.AppButton
import widget.SearchBar

/** The height in dp of one row of a filter list. */
fun filterItemBaseHeight() = 48

@Composable
private fun FilterItem(label: String, detail: String, open: Boolean, enabled: Boolean, modifier: Modifier, onClick: () -> Unit) {
    // A disabled item still takes the tap but ignores it and drops its arrow, so it reads as a
    // fixed label.
    Column(modifier.appClickable { if (enabled) onClick() }.padding(horizontal = 16.dp, vertical = 8.dp)) {
        // An open item turns the primary colour and points its arrow up; a closed one shows a down
        // arrow.
        Text(label + if (enabled) (if (open) " ▲" else " ▼") else "", style = LabelTextStyle.copy(color = if (open) PrimaryColor else LabelTextStyle.color))
        if (detail.isNotEmpty()) Text(detail, style = CaptionTextStyle)
    }
}

@Composable
private fun FilterBar(divider: Boolean, content: @Composable RowScope.() -> Unit) {
    Column(Modifier.fillMaxWidth().background(Color.White)) {
        Row(verticalAlignment = Alignment.CenterVertically) { content() }
        if (divider) Divider(color = DividerColor)
    }
}

/** The shops and the period of the sales reports; [divider] closes the bar when nothing follows it. */
@Composable
fun ReportFilterBar(
    shopOpen: Boolean, timeOpen: Boolean, shopEnabled: Boolean, divider: Boolean, onShopClick: () -> Unit, onTimeClick: () -> Unit,
) {
    // viewModel() returns the instance held by the current ViewModelStoreOwner, so the bar shows
    // whatever filter state that owner's view model holds.
    val state = viewModel<NewReportViewModel>().pageFilterBarState
    FilterBar(divider) {
        // No selected shop name means every shop and shows the all-shops label; the two items
        // share the row equally by weight.
        FilterItem(state.selectedShopName ?: stringResource(R.string.report_all_shops), "", shopOpen, shopEnabled, Modifier.weight(1f), onShopClick)
        FilterItem(periodName(state.selectedTimeType.value), state.cycleTimeDescription, timeOpen, true, Modifier.weight(1f), onTimeClick)
    }
}

/** The period of the attendance list; the tapped item's sheet key goes to [onSheetKey]. */
@Composable
fun AttendanceFilterBar(timeOpen: Boolean, divider: Boolean, onSheetKey: (String) -> Unit) {
    val state = viewModel<NewReportViewModel>().attendanceFilterBarState
    FilterBar(divider) {
        // Only the sheet key goes up; opening the attendance period sheet is left to the caller.
        FilterItem(periodName(state.selectedTimeType.value), state.cycleTimeDescription, timeOpen, true, Modifier.weight(1f)) {
            onSheetKey("attendance_time_list")
        }
    }
}

@Composable
private fun SheetHeader(title: String, onCloseClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(title, style = TitleStyle, modifier = Modifier.weight(1f))
        // The close mark is plain text whose tap runs onCloseClick.
        Text("✕", style = TitleStyle.copy(color = TextSecondary), modifier = Modifier.appClickable(onCloseClick))
    }
}

@Composable
private fun SheetRow(text: String, detail: String, selected: Boolean, onClick: () -> Unit) {
    // Rows use the shared 48dp height from filterItemBaseHeight.
    Row(Modifier.fillMaxWidth().height(filterItemBaseHeight().dp).appClickable(onClick).padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(text, style = BodyStyle.copy(color = if (selected) PrimaryColor else BodyStyle.color))
            if (detail.isNotEmpty()) Text(detail, style = CaptionTextStyle)
        }
        if (selected) Text("✓", style = LabelTextStyle.copy(color = PrimaryColor))
    }
}

/** A sheet listing [data] with [currentIndex] ticked; [onBottomClick] clears the choice. */
@Composable
fun CommonFilterView(
    title: String = stringResource(R.string.report_all_shops),
    showSearchBox: Boolean = false,
    itemHeight: Dp,
    data: List<FilterBarItemModel>,
    currentIndex: Int,
    onCloseClick: () -> Unit,
    onBottomClick: (() -> Unit)? = null,
    onItemClickListener: (FilterBarItemModel) -> Unit,
) {
    // The search text lives only while the sheet is composed, so reopening it starts unfiltered.
    val search = remember { mutableStateOf("") }
    Column(Modifier.fillMaxWidth().background(Color.White)) {
        SheetHeader(title, onCloseClick)
        if (showSearchBox) SearchBar(search.value, { search.value = it })
        // The list height is fixed at itemHeight whatever the number of rows, and the rows scroll
        // inside it.
        LazyColumn(Modifier.height(itemHeight)) {
            // The match is a case-insensitive substring, so an empty search keeps every item. The
            // tick compares positions in the full data, so currentIndex counts from the unfiltered
            // list, and -1 ticks nothing.
            items(data.filter { it.name.contains(search.value, ignoreCase = true) }) { item ->
                SheetRow(item.name, "", data.indexOf(item) == currentIndex) { onItemClickListener(item) }
            }
        }
        // The reset button is drawn only when onBottomClick is given.
        onBottomClick?.let { AppButton(stringResource(R.string.common_reset), Modifier.fillMaxWidth().padding(16.dp), onClick = it) }
    }
}

/** A sheet of the report periods with the chosen one ticked. */
@Composable
fun CommonTimePeriodView(
    state: ReportFilterTimeStateModel,
    onCloseClick: () -> Unit,
    onYesterdayClick: () -> Unit,
    onTodayClick: () -> Unit,
    onWeekClick: () -> Unit,
    onMonthClick: () -> Unit,
    onCustomClick: () -> Unit,
) {
    val selected = state.selectedTimeType.value
    Column(Modifier.fillMaxWidth().background(Color.White)) {
        SheetHeader(stringResource(R.string.report_period_title), onCloseClick)
        // Rows appear as Today, Yesterday, Week, Month, Custom, and only the chosen row shows the
        // cycle description under its name.
        listOf(
            ReportFilterTimeType.Today to onTodayClick, ReportFilterTimeType.Yesterday to onYesterdayClick,
            ReportFilterTimeType.Week to onWeekClick, ReportFilterTimeType.Month to onMonthClick, ReportFilterTimeType.Custom to onCustomClick,
        ).forEach { (type, onClick) ->
            SheetRow(periodName(type), if (type == selected) state.cycleTimeDescription else "", type == selected, onClick)
        }
    }
}

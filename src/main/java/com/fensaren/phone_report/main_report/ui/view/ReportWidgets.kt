/*
 * Small building blocks shared by the report screens: a scrollable tab row, period tabs built on
 * it, a titled white card and a name-value line. PeriodTabs keys its tabs by ReportFilterTimeType
 * names. Each key that comes back through ReportTabs is turned back into the enum with valueOf.
 */
package com.fensaren.phone_report.main_report.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.phone_report.R
import com.fensaren.phone_report.main_report.model.ReportFilterTimeStateModel
import com.fensaren.phone_report.main_report.model.ReportFilterTimeType
import datepicker.pickDateRange
import modifiers.appClickable
import theme.BodyStyle
import theme.CardShape
import theme.LabelTextStyle
import theme.PrimaryColor
import theme.TextSecondary
import theme.TitleStyle

/** A row of tabs given as key to label; the selected one is accented. */
@Composable
fun ReportTabs(tabs: List<Pair<String, String>>, selected: String, onSelect: (String) -> Unit) {
    // The row scrolls sideways, so any number of tabs fits on a narrow screen. Selection is
    // matched by key, so with unique keys at most one tab is accented.
    Row(Modifier.fillMaxWidth().background(Color.White).horizontalScroll(rememberScrollState()).padding(horizontal = 8.dp)) {
        tabs.forEach { (key, label) ->
            Text(
                label,
                style = LabelTextStyle.copy(color = if (key == selected) PrimaryColor else TextSecondary),
                modifier = Modifier.appClickable { onSelect(key) }.padding(horizontal = 8.dp, vertical = 12.dp),
            )
        }
    }
}

@Composable
fun periodName(type: ReportFilterTimeType): String = stringResource(
    when (type) {
        ReportFilterTimeType.Today -> R.string.report_today
        ReportFilterTimeType.Yesterday -> R.string.report_yesterday
        ReportFilterTimeType.Week -> R.string.report_last_seven_days
        ReportFilterTimeType.Month -> R.string.report_this_month
        ReportFilterTimeType.Custom -> R.string.report_custom
    }
)

/** The periods as tabs; Custom asks for the first and last day before it is chosen. */
@Composable
fun PeriodTabs(state: ReportFilterTimeStateModel?, onSelect: (ReportFilterTimeType, Long?, Long?) -> Unit) {
    val context = LocalContext.current
    val tabs = ReportFilterTimeType.entries.map { it.name to periodName(it) }
    Column {
        // A null state passes an empty key, which no enum name matches, so no tab is accented.
        ReportTabs(tabs, state?.selectedTimeType?.value?.name.orEmpty()) { key ->
            val type = ReportFilterTimeType.valueOf(key)
            // Custom calls onSelect only from the picker callback, with the picked start and end.
            // The picker gets datePickerMaxDate, or the current time when state is null. The other
            // periods call onSelect at once with null bounds.
            if (type == ReportFilterTimeType.Custom) {
                pickDateRange(context, state?.datePickerMaxDate ?: System.currentTimeMillis()) { start, end -> onSelect(type, start, end) }
            } else {
                onSelect(type, null, null)
            }
        }
        Text(state?.cycleTimeDescription.orEmpty(), style = BodyStyle.copy(color = TextSecondary),
            modifier = Modifier.fillMaxWidth().background(Color.White).padding(horizontal = 16.dp, vertical = 4.dp))
    }
}

/** A white card with a title over its lines. */
@Composable
fun ReportSection(title: String, modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // The outer padding comes before the background, so the 12 dp margin stays outside the white
    // card and the 16 dp padding sits inside it. Children are spaced 8 dp apart.
    Column(
        modifier.fillMaxWidth().padding(12.dp).background(Color.White, CardShape).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(title, style = TitleStyle)
        content()
    }
}

/** A name on the left and its figure on the right. */
@Composable
fun ReportLine(name: String, value: String, modifier: Modifier = Modifier) {
    Row(modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(name, style = BodyStyle.copy(color = TextSecondary))
        Text(value, style = BodyStyle)
    }
}

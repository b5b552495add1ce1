/*
 * Supplies the building blocks of the printer settings form: a titled row, a section label, a row
 * that opens a dropdown, a search button and the paper width buttons. FormRow is the base the
 * select field draws on. The select field keeps its own open flag next to the caller's expanded
 * one.
 */
package form

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.DropdownMenu
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.phone_common.ui.view.ButtonStyle
import com.fensaren.phone_printer.R
import modifiers.appClickable
import theme.AppColors
import theme.AppTypography
import widget.AppButton

/** A form row: the title on the left, the value or input on the right. */
@Composable
fun FormRow(title: String, modifier: Modifier = Modifier, content: @Composable RowScope.() -> Unit) {
    Row(
        modifier.fillMaxWidth().background(Color.White).padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The title's weight takes the spare width, pushing the content to the row's right edge.
        Text(title, style = AppTypography.body(), modifier = Modifier.weight(1f))
        content()
    }
}

@Composable
fun MaterialListLabel() {
    Text(stringResource(R.string.printer_printer_info), style = AppTypography.label(), modifier = Modifier.padding(vertical = 16.dp))
}

/** A row showing the chosen value; a tap opens its menu, which closes once the value changes. */
@Composable
fun MaterialSelectField(
    title: String,
    value: String?,
    dropdownContent: @Composable ColumnScope.() -> Unit,
    onClick: () -> Unit,
    contentPadding: PaddingValues = PaddingValues(),
    expanded: Boolean = false,
) {
    var open by remember { mutableStateOf(false) }
    // Keyed on value, this also runs on first composition; any new value closes a menu the row
    // opened.
    LaunchedEffect(value) { open = false }
    Box(Modifier.padding(contentPadding)) {
        // onClick runs first, then the row's own open flag is set.
        FormRow(title, Modifier.appClickable { onClick(); open = true }) {
            Text(value.orEmpty(), style = AppTypography.body().copy(color = AppColors.secondaryText()))
        }
        // The menu shows while either flag is true. Dismissing clears only the row's own flag, so
        // a caller passing expanded true keeps it shown until the caller turns it off.
        DropdownMenu(expanded = expanded || open, onDismissRequest = { open = false }, content = dropdownContent)
    }
}

@Composable
fun SearchPrinterButton(onClick: () -> Unit) {
    AppButton(stringResource(R.string.printer_search_printer), Modifier.fillMaxWidth().padding(16.dp), ButtonStyle.OutlineAccent, onClick = onClick)
}

/** The paper width choice, 58 or 80 mm. */
@Composable
fun showMoneyQuota(contentPadding: PaddingValues, paperSize: Int?, onSelect: (Int) -> Unit) {
    Row(Modifier.padding(contentPadding), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // The chosen width gets the filled style: paperSize 80 fills the 80mm button and outlines
        // 58mm, and a null or other size outlines both.
        listOf(58, 80).forEach { size ->
            AppButton(
                "${size}mm",
                style = if (size == paperSize) ButtonStyle.Accent else ButtonStyle.OutlineAccent,
                onClick = { onSelect(size) },
            )
        }
    }
}

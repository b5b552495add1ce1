/*
 * Renders the add-printer screen's app bar. It passes a localized title and end padding to
 * CommonAppBar, and fills the trailing slot with the action view only when the view model allows
 * it.
 */
package com.fensaren.phone_printer.add_printer.ui.page

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.phone_printer.R
import com.fensaren.phone_printer.add_printer.view_model.AddPrinterViewModel
import widget.CommonAppBar

@Suppress("FunctionName")
private class AppBarSlot(
    private val model: AddPrinterViewModel,
) {

    @Composable
    operator fun invoke() {
        CommonAppBar(
            text = stringResource(id = R.string.printer_add_printer),
            trailing = {
                if (model.isAppBarActionEnabled()) {
                    AppBarActionView()
                }
            },
            contentPadding = PaddingValues(end = 40.dp),
        )
    }
}

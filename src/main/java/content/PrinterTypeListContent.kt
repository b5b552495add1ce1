/*
 * Builds the printer type list screen inside AppTheme. It is a column with an app bar whose back
 * action finishes the activity, and two rows showing the view model's bluetoothQuantity and
 * totalCount under the local and cloud printer labels. A button starts AddPrinterActivity. The
 * counts are read from view model state, so the rows recompose when those values change.
 */
package content

import android.app.Activity
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_printer.R
import com.fensaren.phone_printer.add_printer.activity.AddPrinterActivity
import com.fensaren.phone_printer.printer_type_list.view_model.PrinterTypeListViewModel
import form.FormRow
import theme.AppColors
import theme.AppTheme
import widget.AppButton
import widget.CommonAppBar

/** The printer kinds with how many of each the shop has, and the way to add a local printer. */
object PrinterTypeListContent {
    fun screen(): @Composable () -> Unit = { AppTheme { Screen() } }

    @Composable
    private fun Screen() {
        val viewModel: PrinterTypeListViewModel = viewModel()
        // The hosting context must be an Activity, or this cast throws. The activity is both
        // finished by the back action and used to start AddPrinterActivity.
        val activity = LocalContext.current as Activity
        Column(Modifier.fillMaxSize().background(AppColors.background())) {
            CommonAppBar(text = stringResource(R.string.printer_list), onBack = activity::finish)
            FormRow(stringResource(R.string.printer_local_printers)) { Text(viewModel.bluetoothQuantity.value.toString()) }
            FormRow(stringResource(R.string.printer_cloud_printers)) { Text(viewModel.totalCount.value.toString()) }
            AppButton(
                stringResource(R.string.printer_add_printer),
                Modifier.fillMaxWidth().padding(16.dp),
                onClick = { activity.startActivity(Intent(activity, AddPrinterActivity::class.java)) },
            )
        }
    }
}

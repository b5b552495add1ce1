/*
 * Draws the overlay over the camera preview: a white 240dp square frame, a hint line and, for one
 * scan type, a camera-switch button that posts an event through the view model. Whether anything
 * is drawn depends on the view model's visibleState flag.
 */
package ui

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Box
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_scan.R
import com.fensaren.phone_scan.view_model.ScanViewModel

/** The scan frame over the camera preview; the e-wallet scan can switch cameras. */
@Composable
fun ScanScreen(scanType: String, viewModel: ScanViewModel = viewModel()) {
    // Returning here draws nothing at all, not even the frame or hint.
    if (!viewModel.visibleState.value) return
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(Modifier.size(240.dp).border(2.dp, Color.White))
        Text(stringResource(R.string.scan_hint), color = Color.White, modifier = Modifier.padding(16.dp))
        // Only this exact scan type string shows the button; any other value hides it.
        if (scanType == "ghl_e_wallet_scan_pay") {
            // Each tap sets events to a new EventModel, so whoever observes events does the camera
            // switch; no camera code runs here.
            TextButton(onClick = { viewModel.events.value = EventModel("switch_camera") }) {
                Text(stringResource(R.string.scan_switch_camera), color = Color.White)
            }
        }
    }
}

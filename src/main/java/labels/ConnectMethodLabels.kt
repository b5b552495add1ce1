package labels

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.fensaren.phone_printer.R

/** The name shown for a connect method ("bluetooth", "usb", "lan"); empty for none. */
@Composable
fun String.toConnectMethod(): String = when (this) {
    "bluetooth" -> stringResource(R.string.printer_connect_bluetooth)
    "usb" -> stringResource(R.string.printer_connect_usb)
    "lan" -> stringResource(R.string.printer_connect_lan)
    else -> ""
}

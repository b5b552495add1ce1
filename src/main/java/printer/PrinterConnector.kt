package printer

import com.fensaren.export_db.entity.PrinterEntity
import device.PrinterManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Opens the connections to the printers ahead of printing; tells whether all of them connected. */
object PrinterConnector {
    fun connect(printers: List<PrinterEntity>, onResult: (Boolean) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            onResult(printers.all { runCatching { PrinterManager.connect(it) }.isSuccess })
        }
    }
}

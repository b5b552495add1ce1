package composables

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.fensaren.phone_manage.R
import entry.IconEntry
import navigation.Routes

/** Entries of the manage page that open the app's own screens. */
object ManageEntryContents {
    /** The printers entry. */
    fun staticEntryContent(): @Composable LazyGridItemScope.() -> Unit = {
        IconEntry(
            R.drawable.ic_manage_printer,
            stringResource(R.string.entry_printer),
            onClick = { Routes.open(Routes.build("/phone_printer/printer_type_list")) }
        )
    }
}

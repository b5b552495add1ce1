package singletons

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.fensaren.phone_manage.R
import entry.IconEntry
import navigation.Routes

/** The integration group's native entries around the QR ordering one. */
object ManageSingletons {
    /** Delivery platforms (GoFood). */
    fun headerItem(): @Composable LazyGridItemScope.() -> Unit = {
        IconEntry(
            R.drawable.ic_delivery_integration,
            stringResource(R.string.entry_delivery_integration),
            onClick = { Routes.open(Routes.build("/phone_manage/third_delivery_setting")) }
        )
    }

    /** Payment terminals. */
    fun footerItem(): @Composable LazyGridItemScope.() -> Unit = {
        IconEntry(
            R.drawable.ic_payment_integration,
            stringResource(R.string.entry_payment_integration),
            onClick = { Routes.open(Routes.build("/phone_manage/payment_integration")) }
        )
    }
}

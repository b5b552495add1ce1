package screen

import androidx.compose.runtime.Composable
import com.fensaren.phone_manage.call_service.ui.page.CallServicePage

/** The content of a call-service page, one lambda for every page. */
object CallServiceScreenSingletons {
    private val page: @Composable () -> Unit = { CallServicePage() }

    fun content() = page
}

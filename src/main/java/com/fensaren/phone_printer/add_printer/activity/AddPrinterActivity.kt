/*
 * Hosts AddPrinterPage inside AppTheme and wires Hilt in by hand. A lazily built
 * ActivityComponentManager supplies the generated component. The default view model factory is
 * wrapped by Hilt's activity factory, so viewModel() calls inside the page get Hilt-injected view
 * models.
 */
package com.fensaren.phone_printer.add_printer.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.lifecycle.ViewModelProvider
import com.fensaren.phone_common.manage.call_service_notification.activity.GlobalNotificationActivity
import com.fensaren.phone_printer.add_printer.ui.page.AddPrinterPage
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import theme.AppTheme

/** Hosts AddPrinterPage; the printer list opens it. Its view models come from Hilt. */
class AddPrinterActivity : GlobalNotificationActivity(), GeneratedComponentManager<Any> {
    /**
     * lazy defers creating the manager until the component is first asked for, once the activity
     * instance exists.
     */
    private val componentManager by lazy { ActivityComponentManager(this) }

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    /**
     * Hilt's factory wraps the framework default, which it falls back on for view models it does
     * not provide.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { AppTheme { AddPrinterPage() } }
    }
}

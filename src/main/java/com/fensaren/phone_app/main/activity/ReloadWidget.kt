/*
 * Shows a full-screen error view with a reload button while MainViewModel reports that the shop
 * data failed to load. It renders nothing otherwise. Reading loadFailed during composition
 * recomposes the widget whenever loadData sets the flag.
 */
package com.fensaren.phone_app.main.activity

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_app.R
import com.fensaren.phone_app.main.view_model.MainViewModel
import theme.PageBackground
import widget.AppButton
import widget.LoadErrorView

/** Covers the main screen while the shop data failed to load, with a button that loads it again. */
@Composable
fun ReloadWidget() {
    // Called with no key, viewModel() returns the MainViewModel held by the nearest
    // ViewModelStoreOwner, the same instance other callers under that owner use.
    val viewModel: MainViewModel = viewModel()
    // Returning before any layout means the widget takes no space when loading succeeded.
    if (!viewModel.loadFailed.value) return
    Column(
        Modifier.fillMaxSize().background(PageBackground),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        LoadErrorView()
        // Refresh sets loadFailed only after the settings requests finish. The mask stays up
        // during a retry and goes away only if the reload succeeds.
        AppButton(stringResource(R.string.main_reload), Modifier.padding(top = 16.dp)) { viewModel.refresh() }
    }
}

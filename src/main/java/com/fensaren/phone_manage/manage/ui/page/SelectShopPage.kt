/*
 * Shows a list of shops and lets the user pick one, marking the picked shop with a tick.
 * SelectShopPage reads the load state from SelectShopViewModel and shows nothing, a loading view,
 * the shop list or an error view. SelectShopListView gets the view model with its own viewModel()
 * call, which returns the same instance for the same owner, so it reads the shops and selected id
 * that the page's state belongs to. Each row reports its click back to selectShop.
 */
package com.fensaren.phone_manage.manage.ui.page

import android.annotation.SuppressLint
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Divider
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_manage.R
import com.fensaren.phone_manage.manage.view_model.SelectShopViewModel
import modifiers.appClickable
import theme.dividerColor
import theme.itemTextStyle
import theme.textColor
import topbar.shop.selectShopTopBar
import widget.LoadErrorView
import widget.LoadingView

@SuppressLint("UnusedMaterialScaffoldPaddingParameter")
@Composable
fun SelectShopPage() {
    val viewModel = viewModel<SelectShopViewModel>()

    Scaffold(
        topBar = selectShopTopBar(),
        backgroundColor = Color.White
    ) {
        when(viewModel.loadState.value) {
            // In this state only the top bar and white background are drawn.
            LoadState.NoLoading -> {}
            LoadState.Loading -> {
                LoadingView(modifier = Modifier.fillMaxSize())
            }
            LoadState.Completed -> {
                SelectShopListView()
            }
            else -> {
                // Every state not matched above lands here, shown 50dp below the top of the
                // content area.
                LoadErrorView(modifier = Modifier.fillMaxSize().padding(top = 50.dp))
            }
        }
    }
}

@Composable
fun SelectShopListView() {
    val viewModel = viewModel<SelectShopViewModel>()
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        // A row is marked selected when its shop_id equals selectedShopId, so no row shows a tick
        // if none match, and rows sharing an id all show one.
        items(viewModel.shops) { item ->
            SelectShopListItemView(
                name = item.name,
                selected = (item.shop_id == viewModel.selectedShopId.value)
            ) {
                viewModel.selectShop(item)
            }
            // A divider follows every row, including the last, indented 16dp to line up with the
            // row's text padding.
            Divider(color = dividerColor(), thickness = 1.dp, startIndent = 16.dp)
        }
    }
}

@Composable
fun SelectShopListItemView(
    name: String,
    selected: Boolean,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .appClickable { onClick() }
            .height(58.dp)
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = name,
            modifier = Modifier.weight(1f),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = itemTextStyle().copy(textColor())
        )
        if (selected) {
            // The null content description leaves the tick without spoken text.
            Image(
                painter = painterResource(R.drawable.ic_confirm_tick),
                contentDescription = null,
                modifier = Modifier.size(24.dp)
            )
        }
    }
}

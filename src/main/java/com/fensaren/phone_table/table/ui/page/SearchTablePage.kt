/*
 * Draws the move-table screen from SearchTableViewModel state: an app bar, the order's current
 * table number when it is known, a search bar, and then a loading view, an error view, an empty
 * message or the list of tables. Each keystroke goes to onKeywordChanged and each tapped row to
 * moveTo. The page keeps no state of its own, so everything it shows is read from the view model.
 */
package com.fensaren.phone_table.table.ui.page

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_table.R
import com.fensaren.phone_table.table.view_model.SearchTableViewModel
import modifiers.appClickable
import theme.AppTextStyles
import theme.CardShape
import theme.PageBackgroundColor
import widget.CommonAppBar
import widget.EmptyView
import widget.LoadErrorView
import widget.LoadingView
import widget.SearchBar

/** The free tables, searched by number; tapping one moves the order there. */
@Composable
fun SearchTablePage() {
    val viewModel: SearchTableViewModel = viewModel()
    // as? gives null rather than throwing when the context is not an Activity, and the back action
    // then does nothing.
    val activity = LocalContext.current as? Activity
    Column(Modifier.fillMaxSize().background(PageBackgroundColor)) {
        CommonAppBar(text = stringResource(R.string.table_move_title), onBack = { activity?.finish() })
        // The current-table line stays hidden while tableNumber is empty, its value until
        // setTableNumber runs.
        if (viewModel.tableNumber.value.isNotEmpty()) {
            Text(
                stringResource(R.string.table_move_current, viewModel.tableNumber.value),
                style = AppTextStyles.caption(),
                modifier = Modifier.padding(start = 16.dp, top = 8.dp),
            )
        }
        // The bar shows keyword.value, so the text always reflects the view model, and each change
        // starts a new search there.
        SearchBar(text = viewModel.keyword.value, onTextChange = { viewModel.onKeywordChanged(it) })
        // NoLoading, the view model's first state, falls to the else branch, so nothing is drawn
        // below the search bar until loadData starts.
        when (viewModel.loadState.value) {
            LoadState.Loading -> LoadingView(Modifier.fillMaxSize())
            LoadState.Error -> LoadErrorView(Modifier.fillMaxSize().padding(top = 50.dp))
            // An empty list after Completed includes the case where the only free table was the
            // order's own, which the view model drops.
            LoadState.Completed -> if (viewModel.tables.isEmpty()) {
                EmptyView(Modifier.fillMaxSize().padding(top = 50.dp), stringResource(R.string.table_no_matching_table))
            } else {
                // Rows get 16dp of padding around the list and 8dp of space between them.
                LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each row clips to CardShape before the white background and the click, so
                    // both stay inside the rounded card; padding comes last, so the whole card
                    // takes the tap while its text is inset.
                    items(viewModel.tables) { table ->
                        Row(
                            Modifier.fillMaxWidth().clip(CardShape).background(Color.White)
                                .appClickable { viewModel.moveTo(table) }.padding(16.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                        ) {
                            // SpaceBetween puts the table number at the left edge and the
                            // available label at the right.
                            Text(table.table_num, style = AppTextStyles.title())
                            Text(stringResource(R.string.table_available), style = AppTextStyles.caption())
                        }
                    }
                }
            }
            else -> {}
        }
    }
}

/*
 * Draws scrollable report tables in Jetpack Compose from rows of TableCell, with each column as
 * wide as its cell's width in dp. TableView lays rows out lazily with a pinned header row and
 * takes either a plain list of rows or paged items turned into rows by toRow; WrapContentTableView
 * composes every row at once inside a Column. Rows in the same table share one ScrollState through
 * horizontalScroll, so swiping any row sideways moves every column, header included, together.
 * CellView draws each body cell, adding an icon and a click action when the cell has onClick, and
 * an empty row source shows EmptyView instead.
 */
package com.fensaren.phone_report.store_order_report.ui.view

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.itemsIndexed
import com.fensaren.phone_report.R
import com.fensaren.phone_report.store_order_report.model.TableCell
import modifiers.appClickable
import theme.BackgroundSecondary
import theme.BackgroundTertiary
import theme.StatisticTextStyle
import theme.TextPrimary
import theme.TextSecondary
import widget.EmptyView

/**
 * Draws one body cell at exactly cell.width dp; the text is centred and cut to two lines, followed
 * by a small icon when the cell is clickable.
 */
@Composable
private fun CellView(contentPadding: PaddingValues? = null, cell: TableCell) {
    Row(
        modifier = Modifier
            .width(cell.width.dp)
            .let { if (contentPadding != null) it.padding(contentPadding) else it }
            .fillMaxHeight()
            .appClickable {
                // When onClick is null the call is skipped, so tapping a plain cell triggers
                // nothing from this handler.
                cell.onClick?.invoke()
            },
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f, fill = false) lets the text shrink to leave room for the icon without
        // stretching when it is short.
        Text(
            text = cell.content,
            style = StatisticTextStyle.copy(color = TextPrimary),
            modifier = Modifier.weight(1f, fill = false),
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )

        // The icon takes 14 dp (2 dp gap plus 12 dp size) out of the cell's width, only on cells
        // that have onClick.
        if (cell.onClick != null) {
            Image(
                painter = painterResource(id = R.drawable.ic_more_accent_small),
                contentDescription = null,
                modifier = Modifier
                    .padding(start = 2.dp)
                    .size(12.dp),
            )
        }
    }
}

/**
 * Lazy table whose rows come from tableRows when pagingItems is null and from pagingItems
 * otherwise; in paged mode toRow must be given, because a null toRow fails with the !! as soon as
 * the first item is drawn.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun <T : Any> TableView(
    headerContent: (@Composable () -> Unit)? = null,
    stickyContent: (@Composable () -> Unit)? = null,
    headerHeight: Dp = 34.dp,
    tableRowHeader: List<TableCell>,
    tableRows: List<List<TableCell>> = emptyList(),
    pagingItems: LazyPagingItems<T>? = null,
    toRow: ((item: T) -> List<TableCell>)? = null
) {
    // One state shared by the header row and every body row, which keeps all columns lined up
    // horizontally.
    val scrollState = rememberScrollState()

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
    ) {
        // The optional header is an ordinary item, so it scrolls away while the sticky header
        // below stays pinned.
        if (headerContent != null) {
            item {
                headerContent()
            }
        }

        // The sticky header holds stickyContent and the column titles, both pinned to the top
        // while the list scrolls vertically.
        stickyHeader {
            if (stickyContent != null) {
                stickyContent()
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(headerHeight)
                    .background(Color.White)
                    .horizontalScroll(scrollState),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Title cells are plain text with no padding or click; they only line up with body
                // cells if tableRowHeader uses the same widths as the rows.
                tableRowHeader.forEach { cell ->
                    Text(
                        text = cell.content,
                        style = StatisticTextStyle.copy(color = TextSecondary),
                        modifier = Modifier.width(cell.width.dp),
                        textAlign = TextAlign.Center
                    )
                }
            }
        }

        // Copied to a local val so the null check smart-casts it for the branches below.
        val items = pagingItems
        if (items == null) {
            if (tableRows.isEmpty()) {
                item {
                    EmptyView(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color.White)
                            .padding(top = 44.dp),
                        text = stringResource(R.string.report_no_matching_statistic)
                    )
                }
            } else {
                // Even indexes get BackgroundSecondary, so the first row (index 0) is shaded and
                // rows then alternate with white.
                itemsIndexed(tableRows) { index, row ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(46.dp)
                            .background(
                                if (index % 2 == 0) BackgroundSecondary else Color.White
                            )
                            .horizontalScroll(scrollState),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        row.forEach { cell ->
                            CellView(cell = cell)
                        }
                    }
                }
            }
        } else {
            // itemCount is also zero before the first page has loaded, so the empty view shows
            // then as well.
            if (items.itemCount == 0) {
                item {
                    EmptyView(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color.White)
                            .padding(top = 44.dp),
                        text = stringResource(R.string.report_no_matching_statistic)
                    )
                }
            } else {
                itemsIndexed(
                    items = items
                ) { index, item ->
                    // Placeholder items are passed to toRow as they are
                    @Suppress("UNCHECKED_CAST")
                    val row = toRow?.invoke(item as T)!!
                    // Body rows are fixed at 46 dp, separate from headerHeight, which only sizes
                    // the title row.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(46.dp)
                            .background(
                                if (index % 2 == 0) BackgroundSecondary else Color.White
                            )
                            .horizontalScroll(scrollState),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        row.forEach { cell ->
                            CellView(cell = cell)
                        }
                    }
                }
            }
        }

    }
}



/**
 * Non-lazy table: the header and every row are composed at once in a Column, so its height grows
 * with the number of rows.
 */
@Composable
fun WrapContentTableView(
    header: (@Composable () -> Unit)? = null,
    tableRowHeader: List<TableCell>,
    tableRowList: List<List<TableCell>>,
    scrollable: Boolean = true
) {
    // The state exists only when scrollable is true; the !! calls below rely on that, since they
    // run only under the same check.
    var scrollState: ScrollState? = null
    if (scrollable) {
        scrollState = rememberScrollState()
    }

    Column (
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        if (header != null) {
            header()
        }

        // Here the title row uses the same 46 dp height as the body rows.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(46.dp)
                .background(Color.White)
                .then(if (scrollable) Modifier.horizontalScroll(scrollState!!) else Modifier),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The outer columns get 16 dp edge padding: the first cell at its start, the last at
            // its end. With a single column, index 0 matches the first case, so it gets only start
            // padding.
            tableRowHeader.forEachIndexed { index, cell ->
                val padding = if (index == 0)
                    PaddingValues(start = 16.dp)
                else if (index == tableRowHeader.lastIndex)
                    PaddingValues(end = 16.dp)
                else null

                Text(
                    text = cell.content,
                    style = StatisticTextStyle.copy(color = TextSecondary),
                    modifier = Modifier.width(cell.width.dp)
                        .then(if (padding == null) Modifier else Modifier.padding(padding)),
                    textAlign = TextAlign.Center
                )
            }
        }

        // No title check here: the titles above stay visible and the empty view appears below
        // them.
        if (tableRowList.isEmpty()) {
            EmptyView(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.White)
                    .padding(top = 44.dp),
                text = stringResource(R.string.report_no_matching_statistic)
            )
        } else {
            // Stripes use BackgroundTertiary on even indexes, starting with the first row.
            tableRowList.forEachIndexed { index, row ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(46.dp)
                        .background(
                            if (index % 2 == 0) BackgroundTertiary else Color.White
                        )
                        .then(if (scrollable) Modifier.horizontalScroll(scrollState!!) else Modifier),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // This index shadows the row index and counts cells; using row.lastIndex means
                    // each row pads its own last cell, even if its cell count differs from the
                    // titles.
                    row.forEachIndexed { index, cell ->
                        val padding = if (index == 0)
                            PaddingValues(start = 16.dp)
                        else if (index == row.lastIndex)
                            PaddingValues(end = 16.dp)
                        else null
                        CellView(cell = cell, contentPadding = padding)
                    }
                }
            }
        }
    }
}

/*
 * Draws a filter panel that slides in from the right edge over a dimmed scrim. A FilterViewEvent
 * drives it: it decides whether the drawer exists, supplies the filter groups, and receives
 * change, reset, apply and hide calls. RightFilterDrawer lays out one GroupTabView per group, and
 * each GroupTabView shows its options as a two-column grid of TabView chips. Tapping a chip
 * changes the shared FilterModel objects in place so that only that value is selected in its
 * group. Closing first hides the panel locally and calls hide() after a delay, which gives the
 * exit animation time to play.
 */
package com.fensaren.phone_common.order.view

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SizeUtils
import com.fensaren.phone_common.R
import com.fensaren.phone_common.order.model.FilterModel
import com.fensaren.phone_common.ui.view.ButtonSize
import com.fensaren.phone_common.ui.view.ButtonStyle

import event.FilterViewEvent
import modifiers.appClickable

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import widget.AppButton
import widget.BottomContainer

@Composable
fun RightFilterDrawer(filterViewEvent: FilterViewEvent) {

    if (filterViewEvent.isVisible()) {
        // The status bar height arrives in pixels and is converted to dp, so the panel's top
        // padding can clear the status bar.
        val topInset = SizeUtils.px2dp(BarUtils.getStatusBarHeight().toFloat())
        // The flag starts false so AnimatedVisibility sees a change from false to true and plays
        // its enter animation, instead of appearing already shown.
        val visible = remember { mutableStateOf(false) }
        val coroutineScope = rememberCoroutineScope()

        // The constant key makes this run once each time the isVisible branch enters composition.
        // When the branch leaves and comes back, the flag is created again as false and the drawer
        // animates in again.
        LaunchedEffect("") {
            visible.value = true
        }

        // Hide the drawer, then notify once the exit animation has had time to run
        val dismissAnimation = {
            val durationMills = 200L
            visible.value = false
            coroutineScope.launch {
                // The 200 ms here matches the 200 ms slide tweens below, so the panel has finished
                // sliding out before the event is told.
                delay(durationMills)
                // hide() runs only after the delay, so the exit animation can finish before the
                // event is told to hide. Only a scrim tap or Apply reaches this point; Reset does
                // not.
                filterViewEvent.hide()
            }
        }

        // The outer fade animates the whole layer, including the scrim. The panel adds its own
        // slide through animateEnterExit, which is available inside this AnimatedVisibility scope.
        AnimatedVisibility(
            modifier = Modifier.fillMaxSize(),
            visible = visible.value,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                // The scrim is drawn first, so the panel sits on top of it. Tapping the scrim
                // closes the drawer without calling applyFilter.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(AppColors.scrim())
                        .appClickable {
                            dismissAnimation()
                        }
                )
                // The panel is aligned to CenterEnd so it sits on the right edge. Both slide
                // lambdas return the full width, so the panel moves in from just past the right
                // edge and back out the same way. Top padding is the inset plus 23dp; with a 24dp
                // status bar that gives 47dp.
                Column(
                    modifier = Modifier
                        .width(312.dp)
                        .fillMaxHeight()
                        .animateEnterExit(
                            enter = slideInHorizontally(tween(200, 0)) { it },
                            exit = slideOutHorizontally(tween(200, 0)) { it }
                        )
                        .background(Color.White)
                        // Swallow clicks on the panel so they don't reach the scrim
                        .appClickable { }
                        .padding(
                            top = topInset.dp + 23.dp
                        )
                        .align(Alignment.CenterEnd),
                    verticalArrangement = Arrangement.spacedBy(24.dp),
                    horizontalAlignment = Alignment.Start,
                    content = {
                        val groups = filterViewEvent.filterGroups()
                        for (group in groups) {
                            GroupTabView(title = group.title, list = group.conditionList) { value ->
                                for (c in group.conditionList) {
                                    // Each group is single-select: every option's flag is set to
                                    // whether its value equals the tapped one. Tapping the chip
                                    // that is already selected leaves it selected. If two options
                                    // share a value, both become selected.
                                    c.isSelected = c.value == value
                                }
                                // The event is told only after the whole group has been updated,
                                // so anything it reads sees the new selection.
                                filterViewEvent.onFilterChanged()
                            }
                        }


                        Spacer(modifier = Modifier.weight(1f))

                        BottomContainer {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(10.dp)
                            ) {
                                // Reset hands the work to the event and leaves the drawer open.
                                AppButton(
                                    modifier = Modifier
                                        .weight(1f),
                                    text = stringResource(id = R.string.common_reset),
                                    style = ButtonStyle.OutlineAccent,
                                    size = ButtonSize.Large,
                                    onClick = {
                                        filterViewEvent.reset()
                                    }
                                )
                                AppButton(
                                    modifier = Modifier
                                        .weight(1f),
                                    text = stringResource(id = R.string.common_apply),
                                    size = ButtonSize.Large
                                ) {
                                    // The filter is applied before dismissal starts, so the event
                                    // has the chosen values before hide() runs 200 ms later.
                                    filterViewEvent.applyFilter()
                                    dismissAnimation()
                                }
                            }
                        }
                    }
                )
            }
        }
    }
}

/**
 * Shows a group title above a two-column grid of chips. The chip's value is passed up, not its
 * position in the list.
 */
@Composable
fun GroupTabView(
    title: String,
    list: List<FilterModel>,
    onSelected: (String) -> Unit
) {

    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        content = {
            Text(
                text = title,
                modifier = Modifier.padding(horizontal = 16.dp),
                style = AppTypography.titleStyle().copy(color = AppColors.textPrimary())
            )

            LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                modifier = Modifier.padding(start = 16.dp, top = 16.dp, end = 16.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // Items are built by index from the list that is passed in. Each chip's click
                // sends that model's value to onSelected.
                items(list.size) { index ->
                    val model = list[index]
                    TabView(model) {
                        onSelected(model.value)
                    }
                }
            }
        }
    )
}

@Composable
fun TabView(model: FilterModel, onClick: () -> Unit) {
    // Selected and unselected chips use different layouts. Only the selected one has the accent
    // border and the corner check image.
    if (model.isSelected) {
        Box(
            modifier = Modifier
                .height(42.dp)
                .clip(AppShapes.tabShape())
                .background(Color.White)
                .border(1.dp, AppColors.accent(), AppShapes.tabShape())
                .appClickable { onClick() },
            contentAlignment = Alignment.Center
        ) {
            // A nameResourceId greater than zero is read as a string resource. Otherwise
            // customName is shown, or an empty string when it is null.
            val name = if (model.nameResourceId > 0) stringResource(id = model.nameResourceId) else model.customName ?: ""
            Text(
                text = name,
                style = AppTypography.selectedTabStyle().copy(AppColors.accent())
            )

            // The check image is pinned to the top-end corner of the chip, over the label.
            Image(
                painter = painterResource(id = R.drawable.ic_tab_selected),
                contentDescription = null,
                modifier = Modifier
                    .size(20.dp)
                    .align(Alignment.TopEnd)
            )
        }
    } else {
        // The unselected chip adds 12dp of inner padding inside the clipped background. The
        // padding comes before the clickable modifier.
        Box(modifier = Modifier
            .height(42.dp)
            .clip(AppShapes.tabShape())
            .background(AppColors.tabBackground())
            .padding(12.dp)
            .appClickable { onClick() },
            contentAlignment = Alignment.Center
        ) {
            // The label is chosen the same way as for the selected chip: the resource string when
            // the id is positive, otherwise customName or an empty string.
            val name = if (model.nameResourceId > 0) stringResource(id = model.nameResourceId) else model.customName ?: ""
            Text(
                text = name,
                style = AppTypography.tabStyle().copy(color = AppColors.textPrimary())
            )
        }
    }
}

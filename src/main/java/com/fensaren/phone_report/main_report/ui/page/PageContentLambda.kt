/*
 * Renders the report menu for whichever tab the view model reports as active and routes each menu
 * tap either straight to a report page or into a shared modal bottom sheet. The caller owns the
 * shared state: selectedPageName carries a pending page name, pageState is a key naming what the
 * sheet should show, and sheetState is the sheet itself. Every path that opens the sheet writes
 * pageState before launching showSheet in the given scope, because showing the sheet suspends and
 * cannot run directly inside a click callback.
 */
package com.fensaren.phone_report.main_report.ui.page

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.fensaren.phone_report.main_report.model.ReportPageFilterBarStateModel
import com.fensaren.phone_report.main_report.view_model.NewReportViewModel
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import reportmenu.AttendanceMenu
import reportmenu.InStoreOrdersMenu
import reportmenu.OnlineOrdersMenu
import bottomsheet.showSheet
import widget.SectionDivider

/**
 * Takes every dependency in the constructor so the screen can be called as a no-argument
 * composable through invoke.
 */
class PageContentLambda(private val viewModel: NewReportViewModel, private val selectedPageName: Ref.ObjectRef<String>, private val pageState: MutableState<String>, private val scope: CoroutineScope, private val context: Context, private val filterBarState: ReportPageFilterBarStateModel, private val sheetState: ModalBottomSheetState) {
    @Composable
    operator fun invoke() {
        Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                SectionDivider.Content()
                // Only three tab names produce a menu; any other value leaves just the divider in
                // the column.
                when(viewModel.tabNameState.value) {
                    "in_store_orders" -> {
                        InStoreOrdersMenu.Content(onPageNameSelect = {
                            // With all shops selected, a single shop has to be picked first
                            if (viewModel.hasMultipleShops() && viewModel.pageFilterBarState.isSelectedAll()) {
                                // Stored in the shared Ref instead of local state, so whoever
                                // holds the same Ref can read the page name after this callback
                                // returns.
                                selectedPageName.element = it
                                pageState.value = "select_shop"
                                scope.launch {
                                    sheetState.showSheet()
                                }
                            } else {
                                // Uses the first id from the constructor's filterBarState; an
                                // empty list yields an empty string instead of null, and a list of
                                // "a" and "b" would open the page for "a".
                                viewModel.openReportPage(context, filterBarState.selectedShopIdList.firstOrNull().orEmpty(), it)
                            }
                        })
                    }

                    "online_orders" -> {
                        // Same two-way routing as the in-store menu, differing only in which menu
                        // composable supplies the page name.
                        OnlineOrdersMenu.Content(onPageNameSelect = {
                            if (viewModel.hasMultipleShops() && viewModel.pageFilterBarState.isSelectedAll()) {
                                selectedPageName.element = it
                                pageState.value = "select_shop"
                                scope.launch {
                                    sheetState.showSheet()
                                }
                            } else {
                                viewModel.openReportPage(context, filterBarState.selectedShopIdList.firstOrNull().orEmpty(), it)
                            }
                        })
                    }

                    "attendance" -> {
                        // Each of the three pickers opens the same sheetState and differs only in
                        // the pageState key written before it.
                        AttendanceMenu.Content(
                            onSelectAttendanceShop = {
                                pageState.value = "attendance_shop_list"
                                scope.launch {
                                    sheetState.showSheet()
                                }
                            },
                            onSelectAttendanceRole = {
                                pageState.value = "attendance_role_list"
                                scope.launch {
                                    sheetState.showSheet()
                                }
                            },
                            onSelectAttendanceAccount = {
                                pageState.value = "attendance_account_list"
                                scope.launch {
                                    sheetState.showSheet()
                                }
                            }
                        )
                    }

                    else -> {
                    }
                }
            }
        }
    }

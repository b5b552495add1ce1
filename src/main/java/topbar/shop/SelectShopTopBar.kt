/*
 * Returns a composable that draws a closing top bar titled with the select-shop string.
 */
package topbar.shop

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.fensaren.phone_common.R
import topbar.closingTopBar

fun selectShopTopBar(): @Composable () -> Unit = { closingTopBar(stringResource(R.string.manage_select_shop)) }

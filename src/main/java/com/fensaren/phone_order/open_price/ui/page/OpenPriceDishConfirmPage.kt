/*
 * Shows an order's open-price dishes for confirmation, with a cancel button and a confirm button.
 * OpenPriceDishConfirmPage chooses its body from the view model's load state. Once loading
 * completes, PageContentView draws a colour legend and a lazy list. Each list row turns the item's
 * nullable fields into plain values, flattens its option groups into name/price entries and passes
 * them to DishListItemView. The page and PageContentView both call viewModel() under the same
 * owner, so they read one shared OpenPriceDishConfirmViewModel instance.
 */
package com.fensaren.phone_order.open_price.ui.page

import android.annotation.SuppressLint
import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Divider
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.ui.view.ButtonSize
import com.fensaren.phone_common.ui.view.ButtonStyle
import com.fensaren.phone_order.R
import com.fensaren.phone_order.open_price.model.OpenPriceExtraOptionModel
import com.fensaren.phone_order.open_price.view_model.OpenPriceDishConfirmViewModel
import widget.AppButton
import widget.LoadingView
import widget.LoadErrorView
import container.OptionGroupContainer
import com.fensaren.project_common.utils.PriceFormatter
import navigation.OrderNavigator
import option.OpenPriceOptionItem
import theme.AppColors
import theme.AppShapes
import theme.AppTextStyles
import utils.SkuRules

@SuppressLint("UnusedMaterialScaffoldPaddingParameter")
@Composable
fun OpenPriceDishConfirmPage() {
    val vm: OpenPriceDishConfirmViewModel = viewModel()
    // The cast requires the page to be hosted directly by an Activity; any other context makes
    // `as` throw ClassCastException.
    val context = LocalContext.current as Activity
    Scaffold(
        topBar = {
            TopAppBar(title = {})
        },
        bottomBar = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.White)
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppButton(
                    modifier = Modifier.weight(1f),
                    text = stringResource(R.string.common_cancel),
                    style = ButtonStyle.OutlineAccent,
                    size = ButtonSize.Large,
                ) {
                    // Cancel only closes the activity and navigates nowhere.
                    context.finish()
                }
                AppButton(
                    modifier = Modifier.weight(1f),
                    text = stringResource(R.string.common_confirm),
                    size = ButtonSize.Large,
                ) {
                    // Confirm opens the order for vm.orderId first and then finishes this
                    // activity, so going back does not return to this page.
                    OrderNavigator.goTo(context, vm.orderId)
                    context.finish()
                }
            }
        }
    ) {
        // Any state not matched by the branches below, such as a failed load, falls to the error
        // view.
        when (vm.loadState.value) {
            // Before loading starts, the body stays empty.
            LoadState.NoLoading -> {
            }

            LoadState.Loading -> {
                LoadingView(modifier = Modifier.fillMaxSize())
            }

            LoadState.Completed -> {
                // The Scaffold's inner padding is passed down so the list can stop above the
                // bottom button bar.
                PageContentView(it)
            }

            else -> {
                // The error view is pushed 50dp down from the top instead of being centred in the
                // full body.
                LoadErrorView(modifier = Modifier
                    .fillMaxSize()
                    .padding(top = 50.dp))
            }
        }
    }
}

@Composable
private fun PageContentView(values: PaddingValues) {
    // This is the same instance the page holds, because viewModel() resolves to the same owner in
    // one composition.
    val vm: OpenPriceDishConfirmViewModel = viewModel()
    // Only the bottom inset comes from the Scaffold padding; the top gap is a fixed 16dp.
    Column(
        Modifier
            .fillMaxSize()
            .padding(
                start = 0.dp,
                top = 16.dp,
                end = 0.dp,
                bottom = values.calculateBottomPadding()
            )
    ) {
        Row(Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp)) {
            // The legend explains the price colours that DishListItemView uses: accent for a
            // changed price, secondary text for an unchanged one.
            ExampleTagView(this, AppColors.accent(), stringResource(R.string.order_open_price_dish_confirm_price_changed))
            ExampleTagView(this, AppColors.secondaryText(), stringResource(R.string.order_open_price_dish_confirm_price_unchanged))
        }
            LazyColumn(modifier = Modifier.fillMaxSize().background(Color.White)) {
                // With a null key, rows are identified by their position, so reordering the list
                // recomposes rows by index.
                val list = vm.openPriceItems
                items(
                    count = list.size,
                    key = null,
                    contentType = { null }
                ) { index ->
                    val item = list[index]
                    // Missing fields fall back to empty text or zero. For example, a null price is
                    // passed on as 0L and shown as PriceFormatter's format of zero.
                    val name = item.spu_name ?: ""
                    val quantity = item.quantity ?: 0
                    val price = item.price ?: 0L
                    val skuName = item.sku_name ?: ""
                    // Flatten the values of every option group into single price entries
                    val neededOptions = item.extra_needing_list
                        ?.flatMap { group -> group.values }
                        ?.map { extra ->
                            OpenPriceExtraOptionModel(
                                name = extra.name.orEmpty(),
                                price = extra.sale_price ?: 0L
                            )
                        }
                    // Extra options are flattened the same way. A null list stays null rather than
                    // becoming empty, and DishListItemView handles both cases.
                    val extraOptions = item.extra_option_list
                        ?.flatMap { group -> group.values }
                        ?.map { extra ->
                            OpenPriceExtraOptionModel(
                                name = extra.name.orEmpty(),
                                price = extra.sale_price ?: 0L
                            )
                        }
                    // A missing change flag counts as unchanged, so the price is drawn in the
                    // secondary colour.
                    val changed = item.is_change_price ?: false
                    DishListItemView(
                        name = name,
                        quantity = quantity,
                        price = price,
                        skuName = skuName,
                        neededOptions = neededOptions,
                        extraOptions = extraOptions,
                        changed = changed,
                    )
                    // A divider follows every row, including the last one.
                    Divider(color = AppColors.lightGray())
                }
            }
        }
}

/**
 * The RowScope is passed in explicitly so weight(1f) can be applied; the two legend tags therefore
 * split the row into equal halves.
 */
@Composable
private fun ExampleTagView(scope: RowScope, color: Color, name: String) {
    Row(
        modifier = scope.run { Modifier.weight(1f) },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center
    ) {
        Box(
            modifier = Modifier
                .padding(end = 8.dp)
                .size(12.dp)
                .clip(AppShapes.smallCorner())
                .background(color)
        )
        Text(
            text = name,
            style = AppTextStyles.body().copy(color = color)
        )
    }
}

/**
 * Draws one dish row: a quantity badge, the name with option chips beneath it, and the price
 * coloured by whether it changed.
 */
@Composable
private fun DishListItemView(
    name: String,
    quantity: Int,
    price: Long,
    skuName: String,
    neededOptions: List<OpenPriceExtraOptionModel>? = null,
    extraOptions: List<OpenPriceExtraOptionModel>? = null,
    changed: Boolean,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
    ) {
        Row(
            modifier = Modifier,
        ) {
            // The badge is at least 20dp square and grows sideways with its 4dp padding, so
            // multi-digit quantities widen it.
            Box(
                modifier = Modifier
                    .sizeIn(minWidth = 20.dp, minHeight = 20.dp)
                    .clip(AppShapes.smallCorner())
                    .background(AppColors.lightGray())
                    .padding(horizontal = 4.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = quantity.toString(),
                    style = AppTextStyles.title().copy(color = AppColors.textPrimary())
                )
            }
            Column(
                modifier = Modifier
                    .padding(horizontal = 12.dp)
                    .weight(1f)
            ) {
                Text(
                    text = name,
                    style = AppTextStyles.title().copy(color = AppColors.textPrimary())
                )
                // The chip container appears only when at least one option list has entries. A
                // dish with only a sku name, for example skuName "Large" with both lists null,
                // shows no chips and so no sku name.
                if (!extraOptions.isNullOrEmpty() || !neededOptions.isNullOrEmpty()) {
                    OptionGroupContainer(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 8.dp),
                        horizontalSpacing = 8.dp,
                        verticalSpacing = 8.dp,
                    ) {
                        // The sku name is shown as an entry without a price
                        if (SkuRules.hasValue(skuName) && !skuName.isBlank()) {
                            OpenPriceOptionItem(name = skuName, price = 0L)
                        }
                        // Chips keep a fixed order: the sku first, then extra options, then needed
                        // options. Inside each list, the flattened group order is kept.
                        extraOptions?.forEach {
                            OpenPriceOptionItem(name = it.name, price = it.price)
                        }
                        neededOptions?.forEach {
                            OpenPriceOptionItem(name = it.name, price = it.price)
                        }
                    }
                }
            }
            // Only the price colour reflects `changed`; the formatted amount is item.price in
            // either case.
            Text(
                text = PriceFormatter.format(price),
                style = AppTextStyles.body().copy(
                    color = when {
                        changed -> AppColors.accent()
                        else -> AppColors.secondaryText()
                    }
                )
            )
        }
    }
}

/*
 * Builds the order-type landing screen: a full-screen background image, two buttons that pass
 * "in-store" or "take-away" to PlaceOrderViewModel, the language setting, and a bottom bar showing
 * the shop name and address. OrderTypeSelectView layers these in a Box and adds
 * OrderHomeBottomView last, so the bar draws above the background at the bottom start. The bottom
 * bar also holds three hidden tap gestures. The name and address rows share one
 * five-taps-in-five-seconds counter, and each row runs its own action on the fifth tap. An
 * invisible right-hand area counts taps in the view model and sets the order-pin unlock flag.
 */
package orderview

import action.HiddenAction
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.phone_order.R
import com.fensaren.phone_order.place_order.ui.page.LanguageSettingView
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel
import modifiers.appClickable
import coil.compose.rememberAsyncImagePainter as rememberUrlPainter
import icons.AppIcons
import logging.ApiErrorLogger
import ordericons.InStore
import ordericons.TakeAway
import kiosk.KioskSettingCache as KioskSettingStore
import theme.infoTextColor
import theme.infoTextStyle

@Composable
fun OrderHomeBottomView() {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so under the
    // same owner this bar reads the same shop and user as the screen that hosts it.
    val placeOrderViewModel: PlaceOrderViewModel = viewModel()

    Row(
        modifier = Modifier
            .heightIn(max = 150.dp)
            .fillMaxWidth()
            .background(Color.White)
            .padding(horizontal = 40.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(40.dp),
        verticalAlignment = Alignment.Bottom
    ) {
        // 店铺名称和地址两行共用的连击计数; remembered, so a recomposition keeps the taps counted
        var lastTapTime by remember { mutableLongStateOf(0L) }
        // Counts taps in the current round. lastTapTime holds the time of the round's first tap,
        // and 0 means no round is running.
        var tapCount by remember { mutableIntStateOf(0) }

        // 左侧：店铺名称 + 地址（占用大部分空间）
        Column(
            modifier = Modifier.weight(2f),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The row is shown only when the name is non-null and non-empty, so a missing name
            // hides it entirely.
            if (placeOrderViewModel.currentShop().value?.name?.isNotEmpty() == true) {
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    modifier = Modifier
                        .appClickable {
                            // Wall-clock milliseconds, compared against the round's first tap.
                            val now = System.currentTimeMillis()

                            // The window is anchored at the first tap, because lastTapTime is only
                            // set in the else branch. For example, taps at 0, 1, 2, 3 and 4 s
                            // count 1 to 5 and trigger at 4 s. Taps at 0, 1, 2 and 3 s followed by
                            // one at 6 s give 6000 > 5000, so the count restarts at 1 with the
                            // round beginning at 6 s.
                            if (lastTapTime != 0L && now - lastTapTime <= 5000) {
                                // 在 5 秒内继续点击，累加次数
                                tapCount++

                                if (tapCount >= 5) {
                                    // 达到 5 次：触发效果
                                    HiddenAction.trigger()

                                    // 重置：既能再次开始新一轮，也避免一直“卡在 5 次以上”
                                    lastTapTime = 0L
                                    tapCount = 0
                                }
                            } else {
                                // 距离上次点击超过 5 秒，视为一轮全新的 5 次连击，从第 1 次重新计数
                                lastTapTime = now
                                // This is the only place a real time is stored, which starts a new
                                // round with this tap counted as the first.
                                tapCount = 1
                            }
                        }
                ) {
                    Image(
                        painter = painterResource(R.drawable.ic_order_shop_name),
                        contentDescription = null,
                        modifier = Modifier.size(36.dp),
                        contentScale = ContentScale.Crop
                    )
                    // The !! calls rely on the non-empty check above, which already proved that
                    // the shop and name are non-null.
                    Text(
                        text = placeOrderViewModel.currentShop().value!!.name!!,
                        style = infoTextStyle().copy(color = infoTextColor())
                    )
                }
            }
            // This is the same kind of check for the location detail. A shop with a name but no
            // detail shows only the name row.
            if (placeOrderViewModel.currentShop().value?.location?.detail?.isNotEmpty() == true) {
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    modifier = Modifier
                        .weight(2f)
                        .appClickable {
                            val now = System.currentTimeMillis()

                            // This shares the counter and window with the name row, so taps can be
                            // mixed. For example, three taps on the name and then two on the
                            // address within five seconds make the fifth tap land here, which runs
                            // the report instead of HiddenAction.
                            if (lastTapTime != 0L && now - lastTapTime <= 5000) {
                                tapCount++

                                if (tapCount >= 5) {
                                    // 达到 5 次：上报当前用户 ID
                                    val kioskUserId = placeOrderViewModel.currentUser()?.userId ?: ""
                                    // Logs a "LogReport" event with the user id as metadata,
                                    // passing ignoreSkipSetting = true.
                                    ApiErrorLogger.log(
                                        "LogReport",
                                        metadata = mapOf(
                                            "kiosk_user_id" to kioskUserId
                                        ),
                                        ignoreSkipSetting = true
                                    )
                                    ToastUtils.s("User ID reported successfully!")

                                    // Resetting to 0 makes the next tap on either row fall into
                                    // the else branch and start a fresh round.
                                    lastTapTime = 0L
                                    tapCount = 0
                                }
                            } else {
                                lastTapTime = now
                                tapCount = 1
                            }
                        }
                ) {
                    Image(
                        painter = painterResource(R.drawable.ic_order_location),
                        contentDescription = null,
                        modifier = Modifier.size(36.dp),
                        contentScale = ContentScale.Crop
                    )
                    Text(
                        text = placeOrderViewModel.currentShop().value!!.location!!.detail!!,
                        style = infoTextStyle().copy(color = infoTextColor())
                    )
                }
            }
        }

        // 右侧：透明的 orderpin 区域，固定高度 36dp，连续点击 5 次触发
        Column(
            modifier = Modifier
                .weight(1f)
                .height(36.dp)
                .appClickable {
                    // This count lives in the view model and has no time window, so five taps
                    // spread over any length of time unlock. Each tap reads the count back after
                    // writing it.
                    placeOrderViewModel.setOrderPinClickCount(placeOrderViewModel.orderPinClickCount() + 1)
                    if (placeOrderViewModel.orderPinClickCount() >= 5) {
                        // Sets the unlock flag and then zeroes the count, so a later unlock needs
                        // another five taps.
                        placeOrderViewModel.orderPinUnlocked().value = true
                        placeOrderViewModel.setOrderPinClickCount(0)
                    }
                },
            horizontalAlignment = Alignment.End,
            verticalArrangement = Arrangement.Bottom
        ) {
            // With alpha 0 the image is invisible but still takes part in layout, so the 36dp
            // column around it stays a tappable area.
            Image(
                painter = painterResource(R.drawable.ic_order_orderpin),
                contentDescription = null,
                modifier = Modifier.alpha(0f),
                contentScale = ContentScale.Fit    // Fit 不会拉伸，保持原图比例
            )
        }
    }
}

/**
 * 【订单类型选择页】
 */
@Composable
fun OrderTypeSelectView() {
    // This resolves to the same view model as OrderHomeBottomView under the same owner, so the
    // order type chosen here and the shop shown below come from one instance.
    val placeOrderViewModel: PlaceOrderViewModel = viewModel()

    // 1. 使用 Box 进行布局分层，确保背景在底层，按钮在上层
    Box(
        modifier = Modifier
            .fillMaxSize()
            .appClickable {},  // 防止点击穿透
        contentAlignment = Alignment.BottomStart
    ) {
        // 2. 全屏背景：未配置背景图时使用本地图片，否则加载配置的图片
        val bgImage = KioskSettingStore.currentSetting()?.home_page_bg_image
        // A null, empty or whitespace-only setting, or no current setting at all, selects the
        // bundled drawable. Any other value is treated as an image location.
        val painter = when {
            bgImage.isNullOrBlank() -> {
                painterResource(id = R.drawable.ic_order_type_select_background)
            }

            else -> {
            // Coil's async painter loads the configured image and is remembered across
            // recompositions for the same value.
            rememberUrlPainter(bgImage)
            }
        }

        // This is drawn first inside the Box, so the button column and the bottom bar added after
        // it render on top.
        Image(
            painter = painter,
            contentDescription = null,
            modifier = Modifier.fillMaxSize() , // 确保背景填满整个 Box
            contentScale = ContentScale.FillBounds // 强制拉伸填满
        )

        // 3. 上层内容：使用 Column 垂直排列按钮和语言设置
        Column(
            modifier = Modifier
                .fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(80.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // 顶部留出 800dp，把按钮区推到下方
            Box(modifier = Modifier
                .padding(top = 800.dp)
                .fillMaxWidth(),
                contentAlignment = Alignment.Center) {
                // 一排两个按钮
                Row(
                    modifier = Modifier
                        .padding(horizontal = 40.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(40.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // 堂食按钮 order_type_in_store（左）
                    OrderTypeButton(
                        modifier = Modifier
                            .weight(1f),
                        icon = AppIcons.InStore,
                        text = R.string.order_type_in_store,
                        onClick = { placeOrderViewModel.selectOrderType("in-store") },
                    )
                    // 外带按钮（右）
                    OrderTypeButton(
                        modifier = Modifier
                            .weight(1f),
                        icon = AppIcons.TakeAway,
                        text = R.string.confirm_order_takeaway,
                        onClick = { placeOrderViewModel.selectOrderType("take-away") },
                    )
                }
            }
            // 语言设置
            LanguageSettingView()
        }

        // 底栏：店铺信息
        OrderHomeBottomView()
    }
}

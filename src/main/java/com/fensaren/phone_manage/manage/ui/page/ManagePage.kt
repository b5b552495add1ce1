/*
 * Builds the manage tab in Compose: a header with shop name, store code, a subscription indicator
 * and an account settings icon, then an optional subscription reminder, then a scrolling list of
 * entry sections, with a floating customer-service button on top. Each section appears only when
 * the user's permissions, FeatureFlags switches and the shop's feature settings on ManageViewModel
 * all allow it. PageContentView and ShopInfoView both ask viewModel() for ManageViewModel, which
 * under one owner returns the same instance. The Fragment is passed down because the reminder and
 * step-guide view models are scoped to its hosting activity through activityViewModels.
 */
package com.fensaren.phone_manage.manage.ui.page

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.data.user.model.permissionCoupon
import com.fensaren.data.user.model.permissionCustomer
import com.fensaren.data.user.model.permissionFeatureManage
import com.fensaren.data.user.model.permissionInventory
import com.fensaren.data.user.model.permissionLoyaltyCardSetting
import com.fensaren.data.user.model.permissionNewcomerReward
import com.fensaren.data.user.model.permissionOnlineSetting
import com.fensaren.data.user.model.permissionPaymentSetting
import com.fensaren.data.user.model.permissionQROrdering
import com.fensaren.data.user.model.permissionService
import com.fensaren.data.user.model.permissionStaff
import com.fensaren.phone_common.guide.StepGuideViewModel
import com.fensaren.phone_common.subscription.ui.view.SubscriptionRemindView
import com.fensaren.phone_common.subscription.view_model.SubscriptionRemindViewModel
import com.fensaren.phone_common.web_page.view_model.WebPageViewModel
import com.fensaren.phone_manage.R
import com.fensaren.phone_manage.manage.view_model.ManageViewModel
import device.DeviceInfo
import modifiers.appClickable
import feature.FeatureFlags
import navigation.ShopNavigator
import session.TokenHolder
import style.IndicatorStyle
import theme.AppColors
import theme.AppTextStyles
import ext.isTrue
import widget.Indicator

@Composable
fun ManagePage(activity: Activity, fragment: Fragment) {
    // Scoped to the hosting activity, so this reminder state is shared with other fragments of
    // that activity rather than owned by this page.
    val viewModel: SubscriptionRemindViewModel by fragment.activityViewModels()
    // Backgrounds draw in order, so AppColors.background() is painted over the white one and the
    // white shows only where that colour is not opaque.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .background(AppColors.background()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        PageHeaderView(activity)
        // The reminder banner is added only when the view state is non-null.
        viewModel.getViewState().value?.let {
            SubscriptionRemindView(tipsContent = it.tipsContent, fragment = fragment)
        }
        // Children of a Box stack in declaration order, so the service image is drawn above the
        // list and pinned to the bottom-end corner.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            PageContentView(activity, fragment)
            Image(
                painter = painterResource(R.drawable.ic_customer_service),
                contentDescription = null,
                modifier = Modifier
                    .padding(
                        end = 12.dp,
                        bottom = 12.dp + (if (DeviceInfo.instance.isTablet()) 44.dp else 0.dp)
                    )
                    .size(98.dp)
                    .align(Alignment.BottomEnd)
                    .appClickable {
                        // The tap is logged first, then the chat bot chosen for KefuTransfer.index
                        // is handed to launchQiYuServer.
                        SensorsData.onAppKefuConsult()
                        KeFuUtil.launchQiYuServer(
                            KeFuUtil.getKefuChatBot(KefuTransfer.index)
                        )
                    }
            )
        }
    }
}

@Composable
private fun PageContentView(activity: Activity, fragment: Fragment) {
    val model = viewModel<ManageViewModel>()
    val webPageViewModel = viewModel<WebPageViewModel>()
    // Without a `by` delegate this is a Lazy<StepGuideViewModel>, and it is passed to
    // BasicManagementItem unresolved.
    val stepGuideViewModel = fragment.activityViewModels<StepGuideViewModel>()
    // The 116dp bottom padding lets the last entry scroll above the floating button: on phones
    // that button reaches 12 + 98 = 110dp from the bottom.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        contentPadding = PaddingValues(
            start = 16.dp,
            top = 16.dp,
            end = 16.dp,
            bottom = 116.dp,
        ),
        verticalArrangement = Arrangement.spacedBy(20.dp)
    ) {
        // If the user or its permissions are null, the let block is skipped and the list shows no
        // sections at all.
        val user = model.user
        model.user?.permissions?.let { permissions ->
            //员工管理
            if (permissionStaff(user)) {
                item {
                    ManageDailyOperationEntry(webPageViewModel, activity).content(this)
                }
            }
            //基础管理
            val settingsVisible = model.settingsVisible.value

            // When settingsVisible is false, the whole basic management section is hidden,
            // whatever the user's permissions are.
            if (settingsVisible) {
                // Product, table and printer entries each need both the raw permission string and
                // the matching shop feature setting. Inventory and more only need the permission
                // string.
                val productCon =
                    permissions.contains("product_setting") && model.featureSetting?.menu.isTrue()
                val inventoryCon = permissions.contains("inventory")
                val tableCon =
                    permissions.contains("table_setting") && model.featureSetting?.table.isTrue()
                val moreCon = permissions.contains("more_setting")
                val printerCon =
                    permissions.contains("printer_setting") && model.featureSetting?.printer.isTrue()
                val tempOnlineStoreCon = permissionOnlineSetting(user)
                val tempPaymentCon =
                    permissionPaymentSetting(user) && FeatureFlags.isEnabled("payment_setting")
                val tempFeatureCon =
                    permissionFeatureManage(user) && FeatureFlags.isEnabled("feature_manage")
                val tempServiceCon =
                    permissionService(user) && FeatureFlags.isEnabled("service")
                // The section item is emitted only if at least one entry would show. For example,
                // a user with only "inventory" gets the section with just inventoryCon true.
                if (productCon || inventoryCon || tableCon || moreCon || printerCon ||
                    tempOnlineStoreCon || tempPaymentCon || tempFeatureCon || tempServiceCon
                ) {
                    item {
                        // Arguments are positional, so this order must match BasicManagementItem's
                        // parameter list; printerCon is passed before moreCon here.
                        BasicManagementItem(
                            productCon,
                            inventoryCon,
                            tableCon,
                            printerCon,
                            moreCon,
                            tempOnlineStoreCon,
                            tempPaymentCon,
                            tempFeatureCon,
                            tempServiceCon,
                            webPageViewModel,
                            activity,
                            stepGuideViewModel
                        ).run { BasicManagementContent() }
                    }
                }
            }
            //库存管理
            if (permissionInventory(user) && FeatureFlags.isEnabled("inventory") && model.featureSetting?.inventory.isTrue()) {
                // Inventory needs three gates together: the user permission, the "inventory" flag
                // and the shop's inventory feature setting.
                item {
                    InventoryEntryItem(activity).renderInventoryEntry(this)
                }
            }
            //客户营销
            val customerCon =
                permissionCustomer(user) && FeatureFlags.isEnabled("customer")
            val tempLoyaltyCardCon =
                permissionLoyaltyCardSetting(user) && FeatureFlags.isEnabled("loyalty_card")
            val tempNewcomerCon =
                permissionNewcomerReward(user) && FeatureFlags.isEnabled("newcomer_reward")
            val tempCouponCon =
                permissionCoupon(user) && FeatureFlags.isEnabled("coupon")
            // The shop's crm setting gates the whole section, and at least one entry must pass its
            // own permission-and-flag check. With crm on and only coupons allowed, the section
            // shows just the coupon entry.
            if (model.featureSetting?.crm.isTrue() && (customerCon || tempLoyaltyCardCon || tempNewcomerCon || tempCouponCon)) {
                item {
                    CrmEntryItem(
                        customerCon,
                        tempLoyaltyCardCon,
                        tempNewcomerCon,
                        tempCouponCon,
                        activity
                    ).renderCrmEntry(this)
                }
            }
            //三方对接
            val deliveryCon =
                !TokenHolder.instance.isDeliveryBlocked() &&
                        permissions.contains("third_party_delivery_setting") &&
                        model.featureSetting?.delivery_integration.isTrue()
            val tempQrCodeCon =
                permissionQROrdering(user)
            val tempPaymentCheckCon = permissions.contains("payment_integration")
            // Delivery needs the account not to be blocked by TokenHolder, the permission string
            // and the delivery_integration setting. QR ordering is gated only by its permission
            // helper, and payment integration only by its permission string.
            if (deliveryCon || tempQrCodeCon || tempPaymentCheckCon) {
                item {
                    // The item object is called directly with the LazyItemScope to render its
                    // content.
                    EntryIntegrationItem(
                        deliveryCon,
                        tempQrCodeCon,
                        tempPaymentCheckCon,
                        webPageViewModel,
                        activity
                    )(this)
                }
            }
        }
    }
}

@Composable
private fun PageHeaderView(activity: Activity) {
    // The header has a fixed height of 130dp. FillBounds stretches the background image to exactly
    // that box, ignoring its aspect ratio.
    Box(
        modifier = Modifier.height(130.dp)
    ) {
        Image(
            modifier = Modifier.fillMaxSize(),
            painter = painterResource(R.drawable.ic_manage_top_bg),
            contentDescription = null,
            contentScale = ContentScale.FillBounds,
        )
        // The content row sits at the bottom of the header with 20dp bottom padding, over the
        // background image.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter)
                .padding(
                    start = 16.dp,
                    end = 16.dp,
                    bottom = 20.dp,
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // ShopInfoView takes weight 1f, so it fills the free width and pushes the indicator
            // and settings icon to the end of the row.
            ShopInfoView {
                ShopNavigator.openShopInfo(activity)
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(24.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Indicator(
                    modifier = Modifier.appClickable {
                        // The subscription page is opened before the click is logged with
                        // TAB_MANAGE as the source tab.
                        PageAction.openPlusSubscriptionPage()
                        SensorsData.onAppClickPlusSubscriptionButton(TAB_MANAGE)
                    },
                    selected = false,
                    style = IndicatorStyle.standard(),
                )
                Image(
                    modifier = Modifier
                        .size(24.dp)
                        .appClickable {
                            // The click is logged before switching to the account tab.
                            SensorsData.onAppClickAccountManagement()
                            //跳转账户管理
                            PageAction.openAccountTab()
                        },
                    painter = painterResource(R.drawable.ic_manage_setting),
                    contentDescription = null,
                )
            }
        }
    }
}

@Composable
private fun RowScope.ShopInfoView(
    onClick: () -> Unit,
) {
    // This reads the same ManageViewModel that PageContentView uses, so the shop name, store code
    // and arrow state come from one place.
    val model = viewModel<ManageViewModel>()
    Column(
        modifier = Modifier.weight(1f),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Row(
            modifier = Modifier.appClickable {
                // The tap only navigates when arrowVisible is true. The arrow image below uses the
                // same check, so the name looks tappable only when it really is.
                if (model.arrowVisible.value) onClick()
            },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = model.shopName.value,
                style = AppTextStyles.title().copy(color = Color.White),
            )
            if (model.arrowVisible.value) {
                Image(
                    painter = painterResource(R.drawable.ic_more_white_large),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp)
                )
            }
        }
        // The store code sits under the shop name, 4dp apart because of the column's spacing.
        Text(
            text = model.storeCode.value,
            style = AppTextStyles.subtitle().copy(color = Color.White),
        )
    }
}

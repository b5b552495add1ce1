/*
 * Renders the order confirmation screen in Compose, with all three composables reading the same
 * ConfirmOrderViewModel from the current ViewModelStoreOwner. ConfirmOrderPage builds the scaffold
 * and picks loading, error or order content from the view model's load state. It also draws
 * dimming overlays and a confirm dialog on top. ConfirmOrderCompletedContent lists the cart dishes
 * and a remark section, and shows a per-dish remark dialog for the selected dish. Keyboard
 * visibility is inferred from the root height shrinking and stored in the view model, so the
 * bottom action hides while typing. Leaving the page returns the sold-out dish ids to the calling
 * activity.
 */
package com.fensaren.phone_order.confirm_order.ui.page

import android.app.Activity
import android.content.Intent
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.accompanist.insets.navigationBarsWithImePadding
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_order.R
import com.fensaren.phone_order.confirm_order.view_model.ConfirmOrderViewModel
import component.AppBarAction
import component.BottomAction
import component.InfoMissingHint
import component.RemarkDialog
import component.ShoppingCarDishesItem
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import theme.BodyTextStyle
import theme.CaptionTextStyle
import theme.CardShape
import theme.LabelTextStyle
import theme.PrimaryColor
import theme.SurfaceColor
import theme.TextHintColor
import theme.TextPrimaryColor
import dialog.CommonDialog
import widget.LoadErrorView
import widget.LoadingView
import widget.CommonAppBar

@Composable
fun ConfirmOrderPage() {

    // The host must be an Activity, because onBack calls setResult and finish on it.
    val context = LocalContext.current as Activity
    val viewModel = viewModel<ConfirmOrderViewModel>()
    val loadState = viewModel.loadState().value

    val submitState = viewModel.submitState().value

    // A value of 0 means not yet measured, so the first measured height becomes the
    // keyboard-closed baseline for every later comparison.
    var height by remember { mutableStateOf<Int>(0) }
    fun setKeyboardVisible(value: Boolean) {
        viewModel.keyboardVisible().value = value
    }

    // Shared by the system back gesture and the app bar arrow, so both hand back the same result.
    // That result is the sold-out dish ids as an array under "sold_out_dishes", with RESULT_OK
    // even when the list is empty.
    val onBack: () -> Unit = {
        val data = Intent()
        val soldOutDishes = viewModel.soldOutDishes().mapTo(mutableListOf()) { it.id }
        data.putExtra("sold_out_dishes", soldOutDishes.toTypedArray())
        context.setResult(Activity.RESULT_OK, data)
        context.finish()
    }

    // Replaces the default back behaviour so the result is set before the activity finishes.
    BackHandler(onBack = onBack)

    Scaffold(modifier = Modifier
        .fillMaxSize()
        .onSizeChanged {
            // Example: with a baseline of 2000 px, a new height of 1400 gives 600 > 200, so the
            // keyboard counts as shown. Returning to 2000 gives 0, so it counts as hidden. Drops
            // of 200 px or less are ignored.
            if (height == 0){
                height = it.height
            }else{
                // 检测软键盘是否显示
                setKeyboardVisible(height - it.height > 200)
            }
        },
        topBar = {
            Column(modifier = Modifier.fillMaxWidth(),
                verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top,
                horizontalAlignment = Alignment.Start) {
                CommonAppBar(
                    text = stringResource(R.string.confirm_order),
                    onBack = onBack,
                )
                // The extra app bar action appears only once the order data has loaded.
                if (loadState == LoadState.Completed){
                    AppBarAction()
                }
            }

        },
        bottomBar = {
            if (!viewModel.submitting().value) {
                // The bottom action slides in when the keyboard closes and shrinks out when it
                // opens. The outer submitting check removes it entirely during submission.
                AnimatedVisibility(visible = !viewModel.keyboardVisible().value,
                    enter = slideInVertically() + fadeIn(),
                    exit = shrinkVertically() + fadeOut()) {
                    BottomAction()
                }
            }
        },
        content = {
            when (loadState) {
                // The scaffold's inner padding is passed on so the scrolling list clears the top
                // and bottom bars.
                LoadState.Completed -> ConfirmOrderCompletedContent(it)
                LoadState.Loading -> LoadingView(Modifier.fillMaxSize())
                else -> LoadErrorView(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(top = 64.dp)
                )
            }
        }
    )

    // Composables emitted after the Scaffold draw on top of it, and the 60% black background dims
    // the whole page. fullScreenLoading, a Loading submitState and submitting can each show such
    // an overlay independently.
    if (viewModel.fullScreenLoading().value){
        LoadingView(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.6f)))
    }

    // Visibility lives in the view model. Confirming starts confirmOrder and then hides the
    // dialog, while dismiss and cancel only hide it.
    CommonDialog(
        visible = viewModel.confirmDialogVisible().value,
        title = stringResource(R.string.confirm_order_dialog_tips),
        onConfirm = {
            viewModel.confirmOrder()
            viewModel.confirmDialogVisible().value = false
        },
        onDismiss = {
            viewModel.confirmDialogVisible().value = false
        },
        onCancel = {
            viewModel.confirmDialogVisible().value = false
        },
    )

    if (submitState == LoadState.Loading){
        LoadingView(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.6f)))
    }
}

@Composable
fun ConfirmOrderCompletedContent(values: PaddingValues) {
    val viewModel = viewModel<ConfirmOrderViewModel>()

    val dishes = viewModel.shoppingCarDishes()

    Column(
        modifier = Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // isBlank also treats whitespace-only info text as missing.
        if (viewModel.infoText().value.isBlank()){
            InfoMissingHint()
        }

        // Used as the dp gap between the remark label and the field.
        val itemSpace = 12
        // weight(1f) gives this column the height left below the hint, so only this part scrolls.
        // navigationBarsWithImePadding pads its bottom for the navigation bar and keyboard, so the
        // remark field can scroll above the keyboard.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(values)
                .navigationBarsWithImePadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // Clicking a dish passes its carDishes to selectDishes. The remark dialog below reads
            // the current selection back through selectedDishes.
            dishes.forEach {
                ShoppingCarDishesItem(
                    itemPadding = PaddingValues(horizontal = 12.dp),
                    shoppingCarDishes = it,
                    onClick = {
                        viewModel.selectDishes(it.carDishes)
                    },
                )
            }

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 24.dp),
                verticalArrangement = Arrangement.spacedBy(itemSpace.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    stringResource(R.string.confirm_order_remark) + ": ",
                    style = LabelTextStyle.copy(color = TextPrimaryColor)
                )

                RemarkField()
            }
        }
    }

    // Drawn after the column, so the submitting overlay covers the order content.
    if (viewModel.submitting().value){
        LoadingView(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.6f)))
    }


    // The dialog needs both the visible flag and a non-null selection. With no selection nothing
    // is drawn, even though the flag stays true.
    if (viewModel.remarkDialogVisible().value){

        viewModel.selectedDishes()?.also {
            RemarkDialog(
                it.name,
                it.remark ?: "",
                { remark ->
                    viewModel.remarkDialogVisible().value = false
                    // Only the text is passed in, so the view model applies it to its current
                    // selection; the dialog is hidden before the update.
                    viewModel.updateDishesRemark(remark)
                },
                {
                    viewModel.remarkDialogVisible().value = false
                },
            )
        }

    }

}

@Composable
private fun RemarkField() {
    // The remark text is held in the view model, so it survives recomposition of this field.
    val viewModel = viewModel<ConfirmOrderViewModel>()
    val scope = rememberCoroutineScope()
    val bringIntoViewRequester = remember { BringIntoViewRequester() }
    BasicTextField(
        value = viewModel.remark().value,
        onValueChange = {
            if (it.length < 200) {
                viewModel.remark().value = it
            }else{
                // Values of 200 characters or more are cut to their first 200. A 250-character
                // paste therefore stores 200 and the counter reads 200/200; shorter values are
                // stored unchanged.
                viewModel.remark().value = it.substring(0, 200)
            }
        },
        modifier = Modifier
            .fillMaxWidth()
            .height(72.dp)
            .clip(CardShape)
            .background(SurfaceColor)
            .padding(12.dp)
            .bringIntoViewRequester(bringIntoViewRequester)
            .onFocusEvent {
                // The 300 ms wait gives the keyboard time to open and the layout to shrink. Only
                // then does bringIntoView scroll the field into the visible area.
                if (it.isFocused) {
                    scope.launch {
                        delay(300L)
                        bringIntoViewRequester.bringIntoView()
                    }
                }
            },
        textStyle = BodyTextStyle.copy(color = TextPrimaryColor),
        cursorBrush = SolidColor(PrimaryColor),
        decorationBox = {
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // The box fills the space above the counter. The hint and the inner text field
                // share it at TopStart, so the hint overlays the empty field.
                Box(
                    modifier = Modifier
                        .weight(1f),
                    contentAlignment = Alignment.TopStart
                ) {

                    if (viewModel.remark().value.isEmpty()) {
                        Text(
                            stringResource(R.string.confirm_order_remark_hint),
                            style = BodyTextStyle.copy(color = TextHintColor)
                        )
                    }

                    // This draws the real editable text. Without this call the field shows no text
                    // and cannot take input.
                    it.invoke()

                }
                // The counter reflects the stored remark, which the 200-character cap above keeps
                // at 200 or below.
                Text(
                    "${viewModel.remark().value.length}/200",
                    modifier = Modifier.align(Alignment.End),
                    style = CaptionTextStyle.copy(color = TextHintColor)
                )
            }
        }
    )
}

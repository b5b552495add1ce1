/*
 * Shows a selectable list of app languages and hands the chosen code to the caller once the user
 * confirms it. Two remembered states drive the screen: the selected code, which row taps change
 * and which decides where the tick appears, and the dialog's visibility flag, which the bottom
 * button sets. Tapping the button only opens the dialog, and only its confirm action calls
 * onLanguageConfirm with the current selection.
 */
package com.fensaren.phone_manage.language.ui.page

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.blankj.utilcode.util.LanguageUtils
import com.fensaren.phone_common.ui.view.ButtonSize
import com.fensaren.phone_manage.R

import widget.AppButton
import dialog.CommonDialog
import modifiers.appClickable
import theme.bodyTextStyle
import theme.primaryTextColor
import topbar.TopBars

@Composable
fun LanguageChoosePage(onLanguageConfirm: (String) -> Unit = {}) {
    // Order here is the on-screen order, and every code needs a branch in getLanguageText or its
    // row gets a blank label. "system" is not a locale tag, so a locale's language code never
    // equals it.
    val languages = arrayOf(
        "system",
        "en",
        "tr",
        "in",
        "ms",
        "fr",
        "vi",
        "ko",
        "es",
        "th",
        "km",
        "zh"
    )
    // Only the language part of the applied locale is kept, so a "zh" locale with any region
    // matches "zh". A code not in the list leaves every row unticked.
    val currentLanguage = LanguageUtils.getAppliedLanguage()?.language
    // Without a current locale the first entry ("system") is preselected
    val selectedLanguage = remember { mutableStateOf(currentLanguage ?: languages.first()) }

    val isShowDialog = remember { mutableStateOf(false) }
    // The confirm lambda reads selectedLanguage.value when it runs, so it sends whatever row is
    // ticked at that moment.
    CommonDialog(
        visible = isShowDialog.value,
        title = stringResource(id = R.string.manage_language_dialog_title),
        cancel = stringResource(id = R.string.common_cancel),
        confirm = stringResource(id = R.string.common_confirm),
        onConfirm = { onLanguageConfirm(selectedLanguage.value) },
        onCancel = { isShowDialog.value = false },
        onDismiss = { isShowDialog.value = false },
    )
    Scaffold(topBar = TopBars.languageTopBar,
        bottomBar = {
            AppButton(
                text = stringResource(id = R.string.manage_language_apply),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .padding(bottom = 24.dp),
                size = ButtonSize.Large
            ) {
                isShowDialog.value = true
            }
        },
        content = { paddings ->
            LazyColumn(contentPadding = paddings) {
                items(languages) { itemLanguage ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(48.dp)
                            .appClickable {
                                // A tap changes only the tick; nothing reaches the caller until
                                // the dialog is confirmed.
                                selectedLanguage.value = itemLanguage
                            }
                            .padding(horizontal = 16.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = getLanguageText(itemLanguage),
                            style = bodyTextStyle.copy(color = primaryTextColor)
                        )
                        if (selectedLanguage.value == itemLanguage) {
                            Image(
                                painter = painterResource(id = R.drawable.ic_confirm_tick),
                                contentDescription = null
                            )
                        }
                    }
                }
            }
        })
}

@Composable
fun getLanguageText(local: String): String {
    return when (local) {
        "system" -> stringResource(R.string.manage_language_system)
        "en" -> "English"
        "tr" -> "Türkçe"
        "in" -> "Indonesia"
        "ms" -> "Melayu"
        "fr" -> "Français"
        "vi" -> "tiếng việt"
        "ko" -> "한국의"
        "es" -> "Español"
        "th" -> "ภาษาไทย"
        "km" -> "កម្ពុជា។"
        "zh" -> "中文"
        else -> ""
    }
}

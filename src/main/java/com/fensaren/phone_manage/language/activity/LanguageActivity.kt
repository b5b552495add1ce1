/*
 * Shows a language picker and, on confirm, saves the choice to LocalePreferences and applies it
 * through LanguageUtils, either as a specific locale or as a return to the system language.
 */
package com.fensaren.phone_manage.language.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.LanguageUtils
import com.fensaren.phone_manage.language.ui.page.LanguageChoosePage
import locale.LocalePreferences
import java.util.Locale

@Route(path = "/phone_manage/language")
class LanguageActivity : Hilt_LanguageActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            LanguageChoosePage(
                onLanguageConfirm = { lang ->
                    if (lang == "system") {
                        LocalePreferences(this).saveLocale("")
                        LanguageUtils.applySystemLanguage(true)
                    } else {
                        // The choice is saved before it is applied, so the stored preference is
                        // already updated when the language changes.
                        LocalePreferences(this).saveLocale(lang)
                        LanguageUtils.applyLanguage(Locale(lang), true)
                    }
                }
            )
        }
    }
}

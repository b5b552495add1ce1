package locale

import android.content.Context
import com.blankj.utilcode.util.Utils
import preferences.SpUtils
import java.util.Locale

/** The language the user chose for the app ("" follows the system), kept in the app's settings. */
class LocalePreferences(private val context: Context) {
    fun saveLocale(language: String) = SpUtils.putString(context, KEY, language)

    companion object {
        private const val KEY = "app_locale"

        /** The language in use ("en", "zh", ...): the one chosen, else the system's. */
        fun locale(): String = SpUtils.getString(Utils.getApp(), KEY, "").ifEmpty { Locale.getDefault().language }

        fun currentLanguage(): String = locale()
    }
}

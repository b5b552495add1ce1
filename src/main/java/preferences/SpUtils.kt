/*
 * Keeps string and boolean settings in one private SharedPreferences file, which is looked up from
 * the given context on every call; writes use apply, so a read right after sees the new value
 * while the disk write finishes in the background.
 */
package preferences

import android.content.Context

/** The app's stored key-value settings (SharedPreferences). */
object SpUtils {
    private fun prefs(context: Context) = context.getSharedPreferences("phone_pos", Context.MODE_PRIVATE)

    /**
     * The platform getter is typed nullable, so the elvis keeps the result a non-null String.
     */
    fun getString(context: Context, key: String, default: String): String = prefs(context).getString(key, default) ?: default

    fun putString(context: Context, key: String, value: String) = prefs(context).edit().putString(key, value).apply()

    fun removeValue(context: Context, key: String) = prefs(context).edit().remove(key).apply()

    /**
     * Removes just this key, the same as removeValue, and leaves the other settings in the file.
     */
    fun clearValue(context: Context, key: String) = removeValue(context, key)

    fun getBoolean(context: Context, key: String, default: Boolean): Boolean = prefs(context).getBoolean(key, default)

    fun putBoolean(context: Context, key: String, value: Boolean) = prefs(context).edit().putBoolean(key, value).apply()
}

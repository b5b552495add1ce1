package links

import android.net.Uri

/** A link with its parameters as the query. */
object UrlBuilder {
    fun build(base: String, params: Map<String, Any?>): String =
        Uri.parse(base).buildUpon().apply { params.forEach { (k, v) -> appendQueryParameter(k, v?.toString()) } }.build().toString()
}

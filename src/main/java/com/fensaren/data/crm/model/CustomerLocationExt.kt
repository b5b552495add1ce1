/*
 * Builds a one-line, comma-separated address text from a location's parts.
 */
package com.fensaren.data.crm.model

fun CustomerLocation.getLocationDetail(): String {
    val textBuilder = StringBuilder()

    // A non-empty map_location means only detail and map_location are used; otherwise the
    // structured parts are used in this order, with both postcode spellings.
    val items =
        if (this.map_location.isNullOrEmpty()) mutableListOf<String>().apply {
            detail?.let { add(it) }
            site?.let { add(it) }
            street?.let { add(it) }
            postcode?.let { add(it) }
            post_code?.let { add(it) }
            city?.let { add(it) }
            state?.let { add(it) }
        } else mutableListOf<String>().apply {
            detail?.let { add(it) }
            map_location?.let { add(it) }
        }

    items.forEach {
        // Blank parts are skipped, so detail "Flat 2" with a blank map_location gives just "Flat
        // 2".
        if (it.isNotBlank())
            textBuilder.apply {
                if (this.isNotEmpty()) append(", ")
                append(it)
            }
    }

    return textBuilder.toString()
}

/*
 * Display languages, each holding a word code such as "Hebrew", serialized through
 * LanguageAdapter.
 */
package com.fensaren.data.pay.pax_si.model

import com.google.gson.annotations.JsonAdapter

@JsonAdapter(LanguageAdapter::class)
enum class Language(val code: String) {
    HEBREW("Hebrew"),
    ENGLISH("English");
}

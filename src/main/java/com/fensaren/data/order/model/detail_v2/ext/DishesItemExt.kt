/*
 * Builds a slash-joined label from a dish's spec name, then each extra option value name, then
 * each extra needing value name.
 */
package com.fensaren.data.order.model.detail_v2.ext

import com.fensaren.data.order.model.detail_v2.DishesItem

import com.blankj.utilcode.util.StringUtils

fun DishesItem.getsSpecOptionsName(): String {
    val mStringBuilder = StringBuilder()
    // 无规格
    if (!StringUtils.isEmpty(spec.name) && spec.name.isNotBlank()) {
        mStringBuilder.append(spec.name).append("/")
    }

    extraOptions?.forEach {
        it.values.forEach { value ->
            mStringBuilder.append(value.name).append("/")
        }
    }
    extraNeedings?.forEach {
        it.values.forEach { value ->
            mStringBuilder.append(value.name).append("/")
        }
    }

    // Every piece ends in "/", so dropping one character turns "Large/Spicy/" into "Large/Spicy";
    // nothing appended gives an empty string.
    return if (mStringBuilder.isNotBlank()) {
        mStringBuilder.substring(0, mStringBuilder.length - "/".length)
    } else {
        ""
    }
}

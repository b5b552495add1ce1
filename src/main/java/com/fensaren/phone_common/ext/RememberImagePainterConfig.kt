/*
 * Reusable Coil request setup: invoked on an ImageRequest.Builder, it sets the three given
 * drawable resources as placeholder, error and fallback images.
 */
package com.fensaren.phone_common.ext

import androidx.annotation.DrawableRes
import coil.request.ImageRequest

class RememberImagePainterConfig(
  @DrawableRes private val placeholderResource: Int,
  @DrawableRes private val errorResource: Int,
  @DrawableRes private val fallbackResource: Int,
) : (ImageRequest.Builder) -> Unit {
  override fun invoke(requestBuilder: ImageRequest.Builder) {
    requestBuilder.placeholder(placeholderResource)
    requestBuilder.error(errorResource)
    // Coil shows the fallback when the request's data is null.
    requestBuilder.fallback(fallbackResource)
  }
}

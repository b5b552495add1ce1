/*
 * Offers the two corner shapes from Shape.kt under many names, plus a capsule whose corners are 50
 * percent of the size, which gives fully round ends.
 */
package theme

import androidx.compose.foundation.shape.RoundedCornerShape

object AppShapes {
    val card = CardShape
    val tag = TagShape
    val capsule = RoundedCornerShape(50)

    fun cardShape() = CardShape
    fun tagShape() = TagShape
    fun rounded() = CardShape
    fun toastShape() = CardShape
    fun small() = TagShape
    fun smallCorner() = TagShape
    fun tabShape() = TagShape
}

object RoundedCorner {
    fun roundedShape() = CardShape
}

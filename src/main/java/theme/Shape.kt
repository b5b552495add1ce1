/*
 * Defines the card and tag corner shapes that AppShapes and Values reuse.
 */
package theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

val CardShape = RoundedCornerShape(8.dp)
val TagShape = RoundedCornerShape(4.dp)

/*
 * Turns a nullable Boolean into a plain one through the orFalse extension.
 */
package util

import ext.orFalse

object NullableBooleans {
    fun orDefault(value: Boolean?): Boolean = value.orFalse()
}

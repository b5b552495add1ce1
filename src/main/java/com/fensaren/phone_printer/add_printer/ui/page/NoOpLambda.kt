/*
 * Zero-argument lambda whose invoke does nothing and returns Unit.
 */
package com.fensaren.phone_printer.add_printer.ui.page

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

object NoOpLambda : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() = Unit
}

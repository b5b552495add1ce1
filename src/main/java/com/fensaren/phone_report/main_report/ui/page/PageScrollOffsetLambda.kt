/*
 * Reads the grid's first visible item scroll offset each time it is invoked.
 */
package com.fensaren.phone_report.main_report.ui.page

import androidx.compose.foundation.lazy.grid.LazyGridState

class PageScrollOffsetLambda(val state: LazyGridState) : () -> Int {

    override fun invoke(): Int {
        return state.firstVisibleItemScrollOffset
    }
}

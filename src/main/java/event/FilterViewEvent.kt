package event

import com.fensaren.phone_common.order.model.FilterGroupModel

/** What the filter drawer shows and where its taps go. */
interface FilterViewEvent {
    fun isVisible(): Boolean

    fun filterGroups(): List<FilterGroupModel>

    /** A condition's selection was changed in place. */
    fun onFilterChanged()

    /** Back to each group's default conditions. */
    fun reset()

    fun applyFilter()

    fun hide()
}

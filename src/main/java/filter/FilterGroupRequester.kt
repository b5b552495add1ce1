package filter

import androidx.compose.runtime.mutableStateOf
import com.fensaren.phone_common.order.model.FilterGroupModel
import event.FilterViewEvent

/** Opens the filter drawer on some groups and hands the applied groups back. */
open class FilterGroupRequester : FilterViewEvent {
    private val groups = mutableStateOf<List<FilterGroupModel>?>(null)
    private var onApply: (List<FilterGroupModel>) -> Unit = {}

    fun show(groups: List<FilterGroupModel>, onApply: (List<FilterGroupModel>) -> Unit) {
        this.onApply = onApply
        this.groups.value = groups
    }

    override fun isVisible() = groups.value != null

    override fun filterGroups() = groups.value.orEmpty()

    /** The groups are copied so the drawer redraws the changed selection. */
    override fun onFilterChanged() {
        groups.value = groups.value?.map { group -> group.copy(conditionList = group.conditionList.map { it.copy() }) }
    }

    override fun reset() {
        filterGroups().forEach { group -> group.conditionList.forEach { it.isSelected = it.isDefault } }
        onFilterChanged()
    }

    override fun applyFilter() = onApply(filterGroups())

    override fun hide() {
        groups.value = null
    }
}

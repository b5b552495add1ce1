package tabs

import com.fensaren.phone_manage.R

/** The titles of the call-service tabs, in the order of CallServiceStatus.statusList(). */
object CallServiceTabs {
    val pages = listOf(R.string.manage_pending, R.string.manage_handled)
}

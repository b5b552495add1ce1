package status

import theme.AppColors

/** The colour of an online order's status tag. */
fun String.toColor() = when (this) {
    "completed" -> AppColors.statusSuccess
    "to_accept" -> AppColors.statusPending
    "preparing", "ready", "out_of_delivery" -> AppColors.statusDone
    else -> AppColors.statusDefault
}

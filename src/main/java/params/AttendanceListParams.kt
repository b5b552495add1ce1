package params

import com.fensaren.data.report.repository.ReportRepository

/** The attendance list's filters; empty role and staff lists are left out. */
fun ReportRepository.attendanceListParams(
    startTime: Long,
    endTime: Long,
    shopIds: List<String>,
    roleIds: List<String>,
    staffIds: List<String>,
): MutableMap<String, Any> = mutableMapOf<String, Any>(
    "start_time" to startTime,
    "end_time" to endTime,
    "shop_ids" to shopIds,
).apply {
    if (roleIds.isNotEmpty()) put("role_ids", roleIds)
    if (staffIds.isNotEmpty()) put("staff_ids", staffIds)
}

package com.fensaren.phone_report.main_report.model

import androidx.compose.runtime.mutableStateOf
import com.blankj.utilcode.util.TimeUtils
import java.util.Calendar

/** The report periods; Week is the last seven report days, Month the current calendar month. */
enum class ReportFilterTimeType { Today, Yesterday, Week, Month, Custom }

/**
 * A report's time filter. A report day starts at the shops' cycle time ("HH:mm"), so before that
 * time of day it is still the previous report day. Passed between report pages as JSON; the
 * selected type travels beside it.
 */
open class ReportFilterTimeStateModel(
    var cycleTime: String = "00:00",
    var startTimeMillis: Long = 0,
    var endTimeMillis: Long = 0,
    var cycleTimeDescription: String = "",
) {
    @Transient
    val selectedTimeType = mutableStateOf(ReportFilterTimeType.Today)

    /** Days back from today the preset periods start, as the fixed date type sends them. */
    val beforeDays: Int
        get() = when (selectedTimeType.value) {
            ReportFilterTimeType.Today, ReportFilterTimeType.Custom -> 0
            ReportFilterTimeType.Yesterday -> 1
            ReportFilterTimeType.Week -> 6
            ReportFilterTimeType.Month -> todayDateByCycleTime.get(Calendar.DAY_OF_MONTH) - 1
        }

    /** The start of the current report day. */
    val todayDateByCycleTime: Calendar
        get() = Calendar.getInstance().also {
            val now = it.timeInMillis
            startOfReportDay(it)
            if (it.timeInMillis > now) it.add(Calendar.DAY_OF_MONTH, -1)
        }

    /** The latest day the date picker offers. */
    val datePickerMaxDate: Long
        get() = todayDateByCycleTime.timeInMillis

    private fun startOfReportDay(day: Calendar) {
        val (hour, minute) = cycleTime.split(":").map { it.toIntOrNull() ?: 0 } + listOf(0, 0)
        day.set(Calendar.HOUR_OF_DAY, hour)
        day.set(Calendar.MINUTE, minute)
        day.set(Calendar.SECOND, 0)
        day.set(Calendar.MILLISECOND, 0)
    }

    private fun dayOf(millis: Long) = Calendar.getInstance().also { it.timeInMillis = millis; startOfReportDay(it) }

    private fun Calendar.plusDays(days: Int) = (clone() as Calendar).also { it.add(Calendar.DAY_OF_MONTH, days) }

    /** Sets the period and its range; a custom period runs from the report day of its first date to the end of its last. */
    fun selectTimeType(timeType: ReportFilterTimeType, customStartTimeMillis: Long? = null, customEndTimeMillis: Long? = null) {
        selectedTimeType.value = timeType
        val today = todayDateByCycleTime
        val (start, end) = when (timeType) {
            ReportFilterTimeType.Today -> today to today.plusDays(1)
            ReportFilterTimeType.Yesterday -> today.plusDays(-1) to today
            ReportFilterTimeType.Week -> today.plusDays(-6) to today.plusDays(1)
            ReportFilterTimeType.Month -> today.plusDays(1 - today.get(Calendar.DAY_OF_MONTH)) to today.plusDays(1)
            ReportFilterTimeType.Custom ->
                dayOf(customStartTimeMillis ?: startTimeMillis) to dayOf(customEndTimeMillis ?: (endTimeMillis + 1 - DAY)).plusDays(1)
        }
        startTimeMillis = start.timeInMillis
        endTimeMillis = end.timeInMillis - 1
        updateSelectedTimeTypeCycleTimeDescription()
    }

    /** The range as shown under the period's name. */
    fun updateSelectedTimeTypeCycleTimeDescription() {
        cycleTimeDescription = "${TimeUtils.millis2String(startTimeMillis, "dd/MM/yyyy HH:mm")} ~ " +
            TimeUtils.millis2String(endTimeMillis + 1, "dd/MM/yyyy HH:mm")
    }

    /** A new report day start keeps the period and moves its range. */
    fun setReportCycleTime(cycleTime: String?) {
        this.cycleTime = cycleTime?.takeIf { it.isNotBlank() } ?: "00:00"
        selectTimeType(selectedTimeType.value)
    }
}

private const val DAY = 86_400_000L

fun ReportFilterTimeStateModel?.isCustomTimeType(): Boolean = this?.selectedTimeType?.value == ReportFilterTimeType.Custom

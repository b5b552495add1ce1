package datepicker

import android.app.DatePickerDialog
import android.content.Context
import java.util.Calendar

/** Asks for a day up to [maxDate] with Android's date dialog; hands back the day's local midnight. */
fun showDatePicker(context: Context, maxDate: Long, onPicked: (Long) -> Unit) {
    val day = Calendar.getInstance().also { it.timeInMillis = maxDate }
    DatePickerDialog(context, { _, year, month, dayOfMonth ->
        onPicked(Calendar.getInstance().apply { clear(); set(year, month, dayOfMonth) }.timeInMillis)
    }, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)).apply {
        datePicker.maxDate = maxDate
    }.show()
}

/** Asks for the first and then the last day of a range. */
fun pickDateRange(context: Context, maxDate: Long, onPicked: (Long, Long) -> Unit) =
    showDatePicker(context, maxDate) { start -> showDatePicker(context, maxDate) { end -> onPicked(start, end) } }

/** The date dialog opened on the current report day, which is also the latest it offers. */
object CycleDatePicker {
    fun show(context: Context, reportDay: Long, onPicked: (Long) -> Unit) = showDatePicker(context, reportDay, onPicked)
}

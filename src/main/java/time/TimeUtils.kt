package time

import java.text.SimpleDateFormat
import java.util.Locale

/** Date, time and duration text. */
object TimeUtils {
    fun format(millis: Long, pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(millis)

    fun formatMillis(millis: Long, pattern: String): String = format(millis, pattern)

    /** 0 when [text] doesn't match [pattern]. */
    fun parseToMillis(text: String, pattern: String): Long =
        runCatching { SimpleDateFormat(pattern, Locale.getDefault()).parse(text)?.time }.getOrNull() ?: 0L

    fun toMillis(text: String, pattern: String): Long = parseToMillis(text, pattern)

    fun currentPayTimestamp(): Long = System.currentTimeMillis()

    /** Whole minutes from now until [millis], 0 once it has passed. */
    fun minutesUntil(millis: Long?): Int =
        (((millis ?: 0L) - System.currentTimeMillis()) / 60_000).toInt().coerceAtLeast(0)

    /** "45 min", or "1h 05m" from an hour on. */
    fun format(minutes: Int): String = if (minutes < 60) "$minutes min" else "%dh %02dm".format(minutes / 60, minutes % 60)

    fun formatWaitTime(minutes: Int): String = format(minutes)

    fun formatMinutesAgo(minutes: Int): String = "${format(minutes)} ago"

    fun isEmpty(remainingMillis: Long): Boolean = remainingMillis <= 0
}

package com.telvovia.domain

import java.time.DateTimeException
import java.time.LocalDate

/** "yyyy-MM-dd" calendar-day key. */
@JvmInline
value class DayKey private constructor(val value: String) : Comparable<DayKey> {
    /**
     * Plain string order is chronological because parse enforces a four-digit year and two-digit
     * month and day.
     */
    override fun compareTo(other: DayKey): Int = value.compareTo(other.value)

    companion object {
        // Invalid text yields null, so keys built outside this module have all passed parse.
        operator fun invoke(value: String): DayKey? =
            if (parse(value) != null) DayKey(value) else null

        /** For a key this module built itself; skips validation. */
        internal fun trusted(value: String): DayKey = DayKey(value)

        /** The date [value] names, or null when it is not a real "yyyy-MM-dd" day. */
        internal fun parse(value: String): LocalDate? {
            val parts = value.split("-")
            if (parts.size != 3 || parts[0].length != 4 || parts[1].length != 2 || parts[2].length != 2) return null
            if (parts.any { part -> part.any { !it.isDigit() } }) return null
            val year = parts[0].toInt()
            if (year !in 1..9999) return null
            return try {
                LocalDate.of(year, parts[1].toInt(), parts[2].toInt())
            } catch (e: DateTimeException) {
                null
            }
        }
    }
}

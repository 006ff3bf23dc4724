/*
 * Wraps a year-month string; invoke accepts only a four-digit year in 1..9999 and a two-digit
 * month in 1..12, returning null otherwise.
 */
package com.telvovia.domain

/** "yyyy-MM" calendar-month key. */
@JvmInline
value class MonthKey private constructor(val value: String) : Comparable<MonthKey> {
    /**
     * For validated keys, plain string order is calendar order because every year has four digits
     * and every month two, e.g. "2023-12" sorts before "2024-01".
     */
    override fun compareTo(other: MonthKey): Int = value.compareTo(other.value)

    companion object {
        operator fun invoke(value: String): MonthKey? =
            if (parse(value) != null) MonthKey(value) else null

        /** For a key this module built itself; skips validation. */
        internal fun trusted(value: String): MonthKey = MonthKey(value)

        internal fun parse(value: String): Pair<Int, Int>? {
            val parts = value.split("-")
            if (parts.size != 2 || parts[0].length != 4 || parts[1].length != 2) return null
            val year = parts[0].toIntOrNull() ?: return null
            val month = parts[1].toIntOrNull() ?: return null
            if (year !in 1..9999 || month !in 1..12) return null
            return year to month
        }
    }
}

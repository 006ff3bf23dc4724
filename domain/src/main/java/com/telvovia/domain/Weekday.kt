package com.telvovia.domain

import java.time.DayOfWeek

/**
 * In javaDayOfWeek, SUNDAY gives (1+5)%7+1 = 7.
 */
enum class Weekday(val rawValue: Int) {
    SUNDAY(1), MONDAY(2), TUESDAY(3), WEDNESDAY(4),
    THURSDAY(5), FRIDAY(6), SATURDAY(7);

    // Maps Sunday-first numbering (1..7) to ISO numbering, where Monday is 1 and Sunday is 7
    val javaDayOfWeek: DayOfWeek get() = DayOfWeek.of(((rawValue + 5) % 7) + 1)

    companion object {
        // Returns null for any value outside 1..7.
        fun fromRawValue(rawValue: Int): Weekday? = entries.firstOrNull { it.rawValue == rawValue }
    }
}

package com.telvovia.domain

import java.time.Instant

/**
 * Shared arithmetic for pace projections over complete calendar weeks.
 */
internal object PaceProjectionSupport {

    /**
     * Calendar-week starts of every COMPLETE week between the week containing
     * [anchor] and the week containing [now] (exclusive of the current week).
     * Returns null when fewer than 4 complete weeks exist.
     */
    fun completeWeekStarts(
        anchor: Instant,
        now: Instant,
        calendar: UserCalendar
    ): List<DayKey>? {
        val firstWeekStart = PeriodKeys.startOfWeek(PeriodKeys.dayKey(anchor, calendar), calendar)
        val currentWeekStart = PeriodKeys.startOfWeek(PeriodKeys.dayKey(now, calendar), calendar)
        // Steps forward in 7-day jumps; takeWhile stops before the current, still incomplete week,
        // so an anchor inside this week gives an empty list and null.
        val weekStarts =
            generateSequence(firstWeekStart) { PeriodKeys.addingDays(7, it) }
                .takeWhile { it < currentWeekStart }
                .toList()
        return if (weekStarts.size >= 4) weekStarts else null
    }

    /**
     * Doubled median: median(values) * 2, with no final halving. For an even
     * count this is the sum of the two middle values, so the result stays an
     * exact integer.
     *
     * Precondition: values non-empty.
     */
    fun doubledMedian(values: List<Long>): Long {
        require(values.isNotEmpty()) { "doubledMedian requires at least one value" }
        val sorted = values.sorted()
        val count = sorted.size
        return if (count % 2 == 1) {
            sorted[count / 2] * 2
        } else {
            // With an even count, the two middle values are summed. For example, [1, 3, 5, 9]
            // gives 3 + 5 = 8, which is twice the median 4.
            sorted[count / 2 - 1] + sorted[count / 2]
        }
    }
}

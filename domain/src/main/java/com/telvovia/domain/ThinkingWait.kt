package com.telvovia.domain

import java.time.Instant
import java.time.LocalTime

/** How long to wait before the check-in comes back. */
enum class ThinkingWait(val rawValue: String, val days: Long) {
    ONE_DAY("oneDay", 1),
    THREE_DAYS("threeDays", 3),
    ONE_WEEK("oneWeek", 7),
    TWO_WEEKS("twoWeeks", 14),
    ONE_MONTH("oneMonth", 30);

    /**
     * The selected number of days from [now], snapped to 9:00 in the user's
     * calendar; the window spans one day from there.
     */
    fun window(now: Instant, userCalendar: UserCalendar): CheckInTiming.Window {
        // The date moves in the user's zone, then the time is replaced. A request at 23:00 with
        // ONE_DAY lands 10 hours later, at 9:00 the next day.
        val target = now.atZone(userCalendar.zoneId).plusDays(days).with(LocalTime.of(9, 0)).toInstant()
        // The window closes 86,400 seconds after its start, which differs from the next local 9:00
        // across a daylight-saving change.
        return CheckInTiming.Window(target.toEpochMilli(), target.plusSeconds(86_400).toEpochMilli())
    }
}

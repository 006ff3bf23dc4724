package com.telvovia.domain

import java.time.Instant
import java.time.LocalTime

data class PremiumTrial(val startedAt: Instant) {
    /**
     * Days are fixed 86,400-second spans, so a daylight-saving change in the user's zone moves the
     * local end hour by one.
     */
    val endsAt: Instant get() = startedAt.plusSeconds(LENGTH_DAYS * 86_400L)

    fun isActive(now: Instant): Boolean = now.isBefore(endsAt)

    /**
     * Instant the "your trial ends" notice goes out: 9:00 on the day the trial
     * ends in the user's calendar, or 9:00 the day before when the trial ends
     * before noon.
     */
    fun endNoticeAt(userCalendar: UserCalendar): Instant {
        val end = endsAt.atZone(userCalendar.zoneId)
        // A trial ending at 10:00 local gets its notice at 9:00 the day before. One ending at
        // 14:00 gets it at 9:00 that same day.
        val day = if (end.hour < LAST_NOTICE_END_HOUR) end.toLocalDate().minusDays(1) else end.toLocalDate()
        return day.atTime(LocalTime.of(NOTICE_HOUR, 0)).atZone(userCalendar.zoneId).toInstant()
    }

    companion object {
        const val LENGTH_DAYS = 3
        private const val NOTICE_HOUR = 9
        private const val LAST_NOTICE_END_HOUR = 12
    }
}

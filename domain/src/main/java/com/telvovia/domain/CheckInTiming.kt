package com.telvovia.domain

import java.time.Instant

/** When a plan's check-in comes back. */
enum class CheckInTiming {
    /** 9:00 the next day in the user's zone, the window one day long. */
    TOMORROW_MORNING;

    /** The check-in instant and the end of its window, in epoch milliseconds. */
    data class Window(val checkInAtMillis: Long, val expiresAtMillis: Long)

    fun window(now: Instant, userCalendar: UserCalendar): Window = when (this) {
        TOMORROW_MORNING -> ThinkingWait.ONE_DAY.window(now, userCalendar)
    }
}

package com.telvovia.domain

import java.time.Instant
import java.time.LocalTime

/**
 * Each rawValue must stay unique and unchanged: fromRawValue matches it exactly, so a renamed
 * string turns earlier values into null.
 */
enum class CheckInSnooze(val rawValue: String) {
    IN_FIFTEEN_MINUTES("inFifteenMinutes"),
    IN_ONE_HOUR("inOneHour"),

    /** 18:00 on the current calendar day in the user's zone. See [offered]
     * for the hours at which it is withheld. */
    THIS_EVENING("thisEvening"),

    TOMORROW_MORNING("tomorrowMorning");

    fun checkInAt(now: Instant, userCalendar: UserCalendar): Instant = when (this) {
        IN_FIFTEEN_MINUTES -> now.plusSeconds(900)
        IN_ONE_HOUR -> now.plusSeconds(3600)
        // Keeps the calendar date of now in the user's zone and sets 18:00. At 17:30 that is 30
        // minutes ahead; offered stops listing it from 17:00.
        THIS_EVENING -> now.atZone(userCalendar.zoneId)
            .with(LocalTime.of(EVENING_HOUR, 0))
            .toInstant()
        TOMORROW_MORNING -> Instant.ofEpochMilli(
            CheckInTiming.TOMORROW_MORNING.window(now, userCalendar).checkInAtMillis,
        )
    }

    companion object {
        private const val EVENING_HOUR = 18

        /** Latest hour of the day at which "this evening" is still offered;
         * from this hour on it is left out. */
        private const val LAST_HOUR_TO_OFFER_EVENING = 17

        /**
         * Case-sensitive; an unknown string gives null.
         */
        fun fromRawValue(rawValue: String): CheckInSnooze? =
            CheckInSnooze.entries.firstOrNull { it.rawValue == rawValue }

        /** Which of the actions are worth showing at [now]: all of them, except
         * [THIS_EVENING] from [LAST_HOUR_TO_OFFER_EVENING] on in the user's zone. */
        fun offered(now: Instant, userCalendar: UserCalendar): List<CheckInSnooze> {
            // The hour is read in the user's zone, not the device's.
            val hour = now.atZone(userCalendar.zoneId).hour
            return entries.filterNot { it == THIS_EVENING && hour >= LAST_HOUR_TO_OFFER_EVENING }
        }
    }
}

package com.telvovia.domain

/**
 * A user's reminder cadence: an on/off [enabled] flag, how often it fires as [everyNDays], and the
 * [timeOfDay] it fires at.
 */
data class ReminderSchedule private constructor(
    val enabled: Boolean,
    val everyNDays: Int,
    val timeOfDay: TimeOfDay,
) {
    companion object {
        /**
         * Constructs a validated schedule, defaulting to disabled and every 3 days. Fails with
         * [ReminderScheduleConstructionError.EveryNDaysOutOfRange] if [everyNDays] is outside 1..7.
         * (The time-of-day is validated by [TimeOfDay] itself.)
         */
        fun create(
            enabled: Boolean = false,
            everyNDays: Int = 3,
            timeOfDay: TimeOfDay,
        ): ReminderSchedule {
            // Throws rather than returning null like TimeOfDay.of, so callers must catch it. Both
            // 0 and 8 are rejected.
            if (everyNDays !in 1..7) throw ReminderScheduleConstructionError.EveryNDaysOutOfRange
            return ReminderSchedule(enabled, everyNDays, timeOfDay)
        }
    }
}

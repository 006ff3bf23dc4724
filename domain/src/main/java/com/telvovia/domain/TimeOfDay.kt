package com.telvovia.domain

/**
 * A clock time to fire a [ReminderSchedule] at, as an hour (0–23) and minute (0–59).
 *
 * Private constructor + [of]; both components are validated to be in range.
 */
data class TimeOfDay private constructor(val hour: Int, val minute: Int) {

    /**
     * Out-of-range input yields null instead of throwing, so callers must handle null; 24:00 is
     * rejected.
     */
    companion object {
        /**
         * Returns a time of day, or null when [hour] is outside 0–23 or [minute] is outside 0–59.
         */
        fun of(hour: Int, minute: Int): TimeOfDay? =
            if (hour !in 0..23 || minute !in 0..59) null else TimeOfDay(hour, minute)
    }
}

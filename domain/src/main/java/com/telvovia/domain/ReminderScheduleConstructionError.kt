package com.telvovia.domain

/**
 * Why a [ReminderSchedule] could not be constructed, with a stable [code].
 */
sealed class ReminderScheduleConstructionError(val code: String) : Exception(code) {
    /**
     * A singleton, so every failure throws this same exception instance.
     */
    object EveryNDaysOutOfRange : ReminderScheduleConstructionError("everyNDaysOutOfRange")
}

package com.telvovia.domain

import java.time.Instant

/**
 * The "nudge me every N days at a time" schedule. A reminder is due when [now] has reached the next
 * fire instant: [ReminderSchedule.everyNDays] days after the day of the last logged decision, or today
 * when nothing has been logged yet, at the schedule's [TimeOfDay].
 *
 * Everything is evaluated against an explicit [UserCalendar], so a given (schedule, decision, instant)
 * always yields the same answer.
 */
object ReminderPolicy {

    /**
     * The instant this reminder next fires. With a logged decision, it is [ReminderSchedule.everyNDays]
     * days after that decision's local day; otherwise it is today's [ReminderSchedule.timeOfDay].
     *
     * Returns null when the reminder is disabled (a disabled reminder is never due).
     */
    fun nextFireInstant(
        schedule: ReminderSchedule,
        lastLoggedDecisionAt: Instant?,
        now: Instant,
        calendar: UserCalendar,
    ): Instant? {
        // Checked first, so a disabled schedule yields null, which isDue reads as never due.
        if (!schedule.enabled) return null
        val anchorDay = if (lastLoggedDecisionAt != null) {
            // Anchor to the day of the most recent logged decision and move forward by the cadence.
            val loggedDay = PeriodKeys.dayKey(lastLoggedDecisionAt, calendar)
            // Example: everyNDays 3, last decision logged on the 10th, time 09:00 gives a fire
            // instant of the 13th at 09:00.
            PeriodKeys.addingDays(schedule.everyNDays, loggedDay)
        } else {
            // With nothing logged, today's time is the fire instant, so once it passes, every
            // check is due until a decision is logged.
            PeriodKeys.dayKey(now, calendar)
        }
        return PeriodKeys.instant(anchorDay, schedule.timeOfDay.hour, schedule.timeOfDay.minute, calendar)
    }

    /** Whether the reminder should fire at [now] — i.e. [now] has reached [nextFireInstant]. */
    fun isDue(
        schedule: ReminderSchedule,
        lastLoggedDecisionAt: Instant?,
        now: Instant,
        calendar: UserCalendar,
    ): Boolean {
        val next = nextFireInstant(schedule, lastLoggedDecisionAt, now, calendar) ?: return false
        // Not after, rather than before, so reaching the fire instant exactly already counts as
        // due.
        return !next.isAfter(now)
    }
}

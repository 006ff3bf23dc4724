/*
 * Checks the time-based notices, most of which take an instant and a UserCalendar. ReminderPolicy
 * fires a reminder N days after the last logged day at a chosen time, and WeeklyRecapNotice fires
 * on Sunday at 18:00 and sums the week ending there. YearInReview totals a calendar year and
 * decides when its card shows, HistoryWindow limits what the free tier can see, and PremiumTrial
 * times a three-day trial and its end notice. Deleted decisions are left out of the recap and year
 * sums. A fire or end instant is the first moment that counts as reached.
 */
package com.telvovia.domain

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class NoticesTest {
    @Test
    fun `a reminder fires every N days after the last logged day, due from its fire instant`() {
        // Every 3 days at 09:30: the last log on 10 March gives a fire instant of 13 March 09:30
        // in the UTC calendar.
        val schedule = ReminderSchedule.create(enabled = true, everyNDays = 3, timeOfDay = TimeOfDay.of(9, 30)!!)
        val lastLogged = at("2026-03-10T20:00:00Z")
        val fire = at("2026-03-13T09:30:00Z")
        assertEquals(fire, ReminderPolicy.nextFireInstant(schedule, lastLogged, at("2026-03-11T00:00:00Z"), utcMonday))
        // The reminder is due from the fire instant itself, not a second earlier.
        assertTrue(ReminderPolicy.isDue(schedule, lastLogged, fire, utcMonday))
        assertFalse(ReminderPolicy.isDue(schedule, lastLogged, fire.minusSeconds(1), utcMonday))
    }

    @Test
    fun `reminder rules`() {
        // Hours run 0..23 and minutes 0..59; anything outside gives null.
        assertNull(TimeOfDay.of(24, 0))
        assertNull(TimeOfDay.of(9, 60))
        // everyNDays must lie in 1..7, so 0 and 8 both throw.
        assertThrows<ReminderScheduleConstructionError.EveryNDaysOutOfRange> { ReminderSchedule.create(everyNDays = 0, timeOfDay = TimeOfDay.of(9, 0)!!) }
        assertThrows<ReminderScheduleConstructionError.EveryNDaysOutOfRange> { ReminderSchedule.create(everyNDays = 8, timeOfDay = TimeOfDay.of(9, 0)!!) }
        // Without enabled the schedule is off, and here it gives no fire instant and is not due.
        val off = ReminderSchedule.create(timeOfDay = TimeOfDay.of(9, 0)!!)
        assertNull(ReminderPolicy.nextFireInstant(off, null, at("2026-03-11T10:00:00Z"), utcMonday))
        assertFalse(ReminderPolicy.isDue(off, null, at("2026-03-11T10:00:00Z"), utcMonday))
        val on = ReminderSchedule.create(enabled = true, timeOfDay = TimeOfDay.of(9, 0)!!)
        // With nothing logged, the fire instant is 09:00 on the current day, even though 23:00 is
        // already past it.
        assertEquals(at("2026-03-11T09:00:00Z"), ReminderPolicy.nextFireInstant(on, null, at("2026-03-11T23:00:00Z"), utcMonday))
    }

    @Test
    fun `the weekly recap fires next Sunday evening and sums that week`() {
        // 4 March is a Wednesday, so the recap fires the coming Sunday, 8 March, at 18:00.
        val fireAt = WeeklyRecapNotice.nextFireInstant(at("2026-03-04T10:00:00Z"), utcMonday)
        assertEquals(at("2026-03-08T18:00:00Z"), fireAt)
        // The week runs from the previous Sunday 18:00 inclusive to the fire instant exclusive:
        // 500 plus (300 - 100) gives 700 over two decisions.
        val decisions = listOf(
            decision("before", "2026-03-01T17:59:00Z", 900, 0),
            decision("in", "2026-03-01T18:00:00Z", 500, 0),
            decision("in2", "2026-03-08T17:59:00Z", 300, 100),
            decision("after", "2026-03-08T18:00:00Z", 700, 0),
        )
        assertEquals(WeeklyRecapNotice.Recap(Money(700), 2), WeeklyRecapNotice.recap(decisions, fireAt))
    }

    @Test
    fun `recap rules`() {
        // Just before 18:00 on Sunday the same evening is next; at 18:00 exactly the next recap
        // moves a week on.
        assertEquals(at("2026-03-08T18:00:00Z"), WeeklyRecapNotice.nextFireInstant(at("2026-03-08T17:59:00Z"), utcMonday))
        assertEquals(at("2026-03-15T18:00:00Z"), WeeklyRecapNotice.nextFireInstant(at("2026-03-08T18:00:00Z"), utcMonday))
        // With no live decision in the week, recap returns null rather than a zero recap.
        assertNull(WeeklyRecapNotice.recap(emptyList(), at("2026-03-08T18:00:00Z")))
        val gone = decision("gone", "2026-03-05T10:00:00Z", 500, 0, deletedAt = at("2026-03-05T11:00:00Z"))
        assertNull(WeeklyRecapNotice.recap(listOf(gone), at("2026-03-08T18:00:00Z")))
    }

    @Test
    fun `the year in review sums the year and shows its card in December and January only`() {
        val decisions = listOf(
            decision("jan", "2025-01-10T10:00:00Z", 800, 0),
            decision("big-early", "2025-06-01T10:00:00Z", 2000, 0),
            decision("big-late", "2025-11-01T10:00:00Z", 2000, 0),
            decision("gone", "2025-07-01T10:00:00Z", 9000, 0, deletedAt = at("2025-07-02T00:00:00Z")),
            decision("next-year", "2026-01-01T10:00:00Z", 5000, 0),
        )
        val goals = listOf(
            Goal.create(id = "done", name = "Done", targetCents = Money(100), status = GoalStatus.ACHIEVED),
            Goal.create(id = "met", name = "Met", targetCents = Money(100), allocatedCents = Money(100)),
            Goal.create(id = "short", name = "Short", targetCents = Money(100), allocatedCents = Money(99)),
            Goal.create(id = "archived", name = "Old", targetCents = Money(100), allocatedCents = Money(100), status = GoalStatus.ARCHIVED),
        )
        // The sum is 800 + 2000 + 2000 from 2025 only, leaving out the deleted 9000 and the 2026
        // row. The two 2000 entries tie and the earlier one is the biggest. The ACHIEVED goal and
        // the fully allocated one are reached; the archived goal does not count, though it is
        // full.
        val summary = YearInReview.summary(2025, decisions, goals)
        assertEquals(Money(4800), summary.keptCents)
        assertEquals(3, summary.diffCount)
        assertEquals("big-early", summary.biggest!!.id)
        assertEquals(2, summary.goalsReached)

        // December shows the card for its own year and January for the year just ended; from
        // February nothing shows.
        assertEquals(2025, YearInReview.cardYear(at("2025-12-01T00:00:00Z"), utcMonday))
        assertEquals(2025, YearInReview.cardYear(at("2026-01-31T23:00:00Z"), utcMonday))
        assertNull(YearInReview.cardYear(at("2026-02-01T00:00:00Z"), utcMonday))
    }

    @Test
    fun `the free tier shows 14 days including today, premium everything`() {
        val now = at("2026-03-20T10:00:00Z")
        // Fourteen days counting today run from 20 March back to 7 March; premium has no earliest
        // day.
        assertEquals(day("2026-03-07"), HistoryWindow.earliestVisibleDay(now, utcMonday, EntitlementCapabilities.free))
        assertTrue(HistoryWindow.isVisible(day("2026-03-07"), now, utcMonday, EntitlementCapabilities.free))
        assertFalse(HistoryWindow.isVisible(day("2026-03-06"), now, utcMonday, EntitlementCapabilities.free))
        assertNull(HistoryWindow.earliestVisibleDay(now, utcMonday, EntitlementCapabilities.premium))
        assertTrue(HistoryWindow.isVisible(day("2000-01-01"), now, utcMonday, EntitlementCapabilities.premium))
    }

    @Test
    fun `the trial lasts three days and its end notice goes out at nine`() {
        // Started 1 March 14:00, the trial is active until 4 March 14:00 exclusive, 72 hours.
        val afternoon = PremiumTrial(at("2026-03-01T14:00:00Z"))
        assertTrue(afternoon.isActive(at("2026-03-04T13:59:59Z")))
        assertFalse(afternoon.isActive(at("2026-03-04T14:00:00Z")))
        // A trial ending in the afternoon gets its notice at 09:00 on its last day.
        assertEquals(at("2026-03-04T09:00:00Z"), afternoon.endNoticeAt(utcMonday))
        // A trial ending before noon is noticed the day before.
        assertEquals(at("2026-03-03T09:00:00Z"), PremiumTrial(at("2026-03-01T10:00:00Z")).endNoticeAt(utcMonday))
    }
}

/*
 * Checks plans and their timing. PlanState derives a plan's state from its check-in and expiry
 * instants, and snoozing moves both. ThinkingWait, CheckInTiming and CheckInSnooze turn a choice
 * into instants in the user's calendar, with 09:00 mornings and 18:00 evenings. WeeklyPlan lays
 * out a 52-week saving plan whose week n asks n steps when starting small or 53 - n steps when
 * starting big.
 */
package com.telvovia.domain

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.time.Instant

class PlansTest {
    private val hour = 3_600_000L
    private val plan = Plan(
        id = "p",
        label = "Headphones",
        plannedCents = Money(9_900),
        checkInAtMillis = 10 * hour,
        expiresAtMillis = 20 * hour,
    )

    @Test
    fun `plan state, thinking waits, snooze choices and a snoozed plan`() {
        // Check-in at 10h and expiry at 20h both start inclusively: SCHEDULED before 10h, WAITING
        // from 10h, EXPIRED from 20h.
        assertEquals(PlanState.SCHEDULED, PlanState.of(plan, 9 * hour))
        assertEquals(PlanState.WAITING, PlanState.of(plan, 10 * hour))
        assertEquals(PlanState.EXPIRED, PlanState.of(plan, 20 * hour))
        assertEquals(PlanKind.THINKING, PlanKind.fromWire("thinking"))

        val now = at("2026-03-04T23:00:00Z")
        // A week from Wednesday 23:00 is the following Wednesday at 09:00, with expiry a day
        // later.
        val window = ThinkingWait.ONE_WEEK.window(now, utcMonday)
        assertEquals(at("2026-03-11T09:00:00Z").toEpochMilli(), window.checkInAtMillis)
        assertEquals(at("2026-03-12T09:00:00Z").toEpochMilli(), window.expiresAtMillis)

        val tomorrow = CheckInTiming.TOMORROW_MORNING.window(now, utcMonday)
        assertEquals(at("2026-03-05T09:00:00Z").toEpochMilli(), tomorrow.checkInAtMillis)
        assertEquals(at("2026-03-06T09:00:00Z").toEpochMilli(), tomorrow.expiresAtMillis)

        val morning = at("2026-03-04T10:00:00Z")
        // At 10:00 every snooze is offered; this evening means 18:00, and tomorrow morning means
        // 09:00 the next day.
        assertEquals(CheckInSnooze.entries, CheckInSnooze.offered(morning, utcMonday))
        assertEquals(at("2026-03-04T18:00:00Z"), CheckInSnooze.THIS_EVENING.checkInAt(morning, utcMonday))
        assertEquals(at("2026-03-05T09:00:00Z"), CheckInSnooze.TOMORROW_MORNING.checkInAt(morning, utcMonday))

        // The check-in moves to the new instant and the expiry to 24 hours after it, 54h.
        val snoozed = plan.snoozed(Instant.ofEpochMilli(30 * hour))
        assertEquals(30 * hour, snoozed.checkInAtMillis)
        assertEquals(54 * hour, snoozed.expiresAtMillis)
    }

    @Test
    fun `plan state precedence and the check-in rules`() {
        // An answered plan stays ANSWERED after expiry and a THINKING plan stays WAITING past it;
        // an unknown wire value falls back to SPEND.
        assertEquals(PlanState.ANSWERED, PlanState.of(plan.copy(answeredAtMillis = 1), 99 * hour))
        assertEquals(PlanState.WAITING, PlanState.of(plan.copy(kind = PlanKind.THINKING), 99 * hour))
        assertEquals(PlanKind.SPEND, PlanKind.fromWire("someday"))

        // This evening is offered up to 16:59 and withdrawn from 17:00.
        val evening = CheckInSnooze.offered(at("2026-03-04T17:00:00Z"), utcMonday)
        assertFalse(CheckInSnooze.THIS_EVENING in evening)
        assertTrue(CheckInSnooze.THIS_EVENING in CheckInSnooze.offered(at("2026-03-04T16:59:00Z"), utcMonday))

        // A snooze never moves the expiry earlier.
        val long = plan.copy(expiresAtMillis = 100 * hour).snoozed(Instant.ofEpochMilli(hour))
        assertEquals(100 * hour, long.expiresAtMillis)
    }

    @Test
    fun `the one-year weekly plan`() {
        val small = WeeklyPlan(Money(100), WeeklyPlan.Order.START_SMALL, at("2026-01-07T10:00:00Z"))
        // The plan started Wednesday 7 January, so Monday 12 January opens week 2. That week asks
        // 200, 300 is planned through it, and 300 saved is exactly on plan.
        val progress = small.progress(Money(300), at("2026-01-12T08:00:00Z"), utcMonday)
        assertEquals(WeeklyPlan.Progress(2, Money(200), Money(300), WeeklyPlan.Standing.ON_PLAN), progress)
        // 100 × (1 + 2 + … + 52) = 100 × 1378 = 137_800.
        assertEquals(Money(137_800), small.totalCents)

        val big = small.copy(order = WeeklyPlan.Order.START_BIG)
        // Starting big, week 2 asks 51 steps, 5100, and weeks 1 and 2 together ask 5200 + 5100 =
        // 10_300.
        assertEquals(Money(5_100), big.amountForWeek(2))
        assertEquals(Money(10_300), big.plannedThroughWeek(2))
        // Two minor digits and no currency give steps of 1, 2, 5 and 10 in cents; no digits with
        // KRW gives those steps times 1000.
        assertEquals(listOf(100L, 200L, 500L, 1000L), WeeklyPlan.presetSteps(2, null).map { it.cents })
        assertEquals(listOf(1000L, 2000L, 5000L, 10_000L), WeeklyPlan.presetSteps(0, "krw").map { it.cents })
    }

    @Test
    fun `weekly plan rules`() {
        val small = WeeklyPlan(Money(100), WeeklyPlan.Order.START_SMALL, at("2026-01-07T10:00:00Z"))
        val big = small.copy(order = WeeklyPlan.Order.START_BIG)
        // Both orders add up to the same total over the year, and week 0 is treated as week 1.
        assertEquals(small.totalCents, small.plannedThroughWeek(52))
        assertEquals(small.totalCents, big.plannedThroughWeek(52))
        assertEquals(Money(100), small.plannedThroughWeek(0))
        // Weeks are clamped to 1..52, both before the start and years after it.
        assertEquals(1, small.week(at("2025-12-01T00:00:00Z"), utcMonday))
        assertEquals(52, small.week(at("2028-01-01T00:00:00Z"), utcMonday))
        // One cent over the plan is AHEAD, and one under is NOT_YET.
        assertEquals(WeeklyPlan.Standing.AHEAD, small.progress(Money(301), at("2026-01-12T08:00:00Z"), utcMonday).standing)
        assertEquals(WeeklyPlan.Standing.NOT_YET, small.progress(Money(299), at("2026-01-12T08:00:00Z"), utcMonday).standing)
    }
}

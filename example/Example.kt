/*
 * Builds decisions on a London calendar with Monday weeks and skips any that construction refuses.
 * It then prints the weekly totals with a per-category breakdown. Last, it allocates the whole
 * diff of one decision to a goal and prints how much of the goal's target is allocated. The steps
 * run in order, because the goal step looks up a decision kept by the first step.
 */
package com.telvovia.domain.example

import com.telvovia.domain.ActualSource
import com.telvovia.domain.Aggregator
import com.telvovia.domain.Allocation
import com.telvovia.domain.AllocationPolicy
import com.telvovia.domain.BaselineSource
import com.telvovia.domain.Decision
import com.telvovia.domain.DecisionConstructionError
import com.telvovia.domain.Goal
import com.telvovia.domain.GoalLedger
import com.telvovia.domain.Money
import com.telvovia.domain.UserCalendar
import com.telvovia.domain.Weekday
import java.time.Instant
import java.time.ZoneId

/** Records a few decisions, totals the week by category and puts one diff toward a goal. */
fun main() {
    // 2 March 2026 is a Monday, and London is on UTC until late March, so all four sample times
    // fall in one local week.
    val calendar = UserCalendar(ZoneId.of("Europe/London"), Weekday.MONDAY)

    // A local function that captures calendar; a refused decision prints its error code and yields
    // null, so one bad entry does not stop the rest.
    fun record(id: String, at: String, category: String, baseline: Int, actual: Int): Decision? = try {
        Decision.create(
            id = id,
            occurredAt = Instant.parse(at),
            calendar = calendar,
            categoryKey = category,
            baselineCents = Money(baseline),
            actualCents = Money(actual),
            baselineSource = BaselineSource.PRIOR_RECURRING,
            actualSource = ActualSource.USER_ENTRY,
        ).also { println("${it.id}: kept ${it.diffCents.cents} cents, ${it.kind.rawValue}, week ${it.weekKey}") }
    } catch (e: DecisionConstructionError) {
        println("$id: refused, ${e.code}")
        null
    }

    // listOfNotNull drops refused entries, so totals and the goal step see only the decisions that
    // were built.
    val decisions = listOfNotNull(
        record("coffee", "2026-03-02T08:30:00Z", "food", baseline = 450, actual = 0),
        record("lunch", "2026-03-03T12:15:00Z", "food", baseline = 1200, actual = 700),
        record("taxi", "2026-03-04T18:40:00Z", "travel", baseline = 2500, actual = 1500),
        record("book", "2026-03-05T17:00:00Z", "fun", baseline = 1000, actual = 1000),
    )

    // Decision::weekKey is the grouping key here; a different key selector would group the same
    // decisions by another period.
    for (week in Aggregator.totals(decisions, Decision::weekKey)) {
        println("week ${week.key}: ${week.diffCents.cents} cents from ${week.decisionCount} decisions")
        week.byCategory.forEach { println("  ${it.categoryKey}: ${it.diffCents.cents} cents") }
    }

    val goal = Goal.create(id = "bike", name = "New bike", targetCents = Money(50_000))
    // first throws NoSuchElementException if the taxi decision was refused above.
    val taxi = decisions.first { it.id == "taxi" }
    // The amount is the taxi decision's full diff, so the check below also compares it with that
    // decision's own amount.
    val allocation = Allocation.create(id = "a1", decisionId = taxi.id, goalId = goal.id, amountCents = taxi.diffCents)
    // The check runs with no earlier allocations, and any return value is ignored.
    AllocationPolicy.validate(allocation, existing = emptyList(), decision = taxi)
    // The total counts only the allocations in the list passed here that match the goal id.
    val allocated = GoalLedger.allocatedCents(goal.id, listOf(allocation))
    println("goal ${goal.name}: ${allocated.cents} of ${goal.targetCents.cents} cents allocated")
}

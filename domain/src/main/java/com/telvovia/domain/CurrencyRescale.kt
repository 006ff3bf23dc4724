/*
 * Rescales every money amount in a ledger from one minor-unit scale to another, where a scale is a
 * power-of-ten exponent. convert does the arithmetic for one amount, and apply rebuilds each
 * decision, goal, allocation, plan and recurring rule with its amounts passed through convert.
 * When scaling up, apply first checks all amounts against an overflow limit and returns the ledger
 * unchanged if any would exceed it. Goals that fail rebuilding are dropped, and their allocations
 * with them, so goals must be converted before allocations.
 */
package com.telvovia.domain

import kotlin.math.abs
import kotlin.math.max

object CurrencyRescale {

    // Moves an amount between minor-unit scales; scaling down rounds half away from zero.
    fun convert(cents: Long, from: Int, to: Int): Long {
        if (from == to) return cents
        // Scaling up multiplies with no overflow check of its own; apply checks the limit before
        // it calls this. For example, 125 converted from scale 2 to scale 3 becomes 1250.
        if (to > from) return cents * pow10(to - from)
        val divisor = pow10(from - to)
        val sign = if (cents < 0L) -1L else 1L
        val magnitude = abs(cents)
        // Rounding is done on the magnitude and the sign is put back afterwards, so it is
        // symmetric about zero. For example, -125 converted from scale 3 to scale 2: the divisor
        // is 10, (125 + 5) / 10 = 13, and the result is -13.
        return sign * ((magnitude + divisor / 2) / divisor)
    }

    /**
     * A negative n gives 1; callers only pass a positive difference between two scales.
     */
    private fun pow10(n: Int): Long {
        var result = 1L
        repeat(max(0, n)) { result *= 10L }
        return result
    }

    data class Ledger(
        val decisions: List<Decision>,
        val goals: List<Goal>,
        val allocations: List<Allocation>,
        val plans: List<Plan> = emptyList(),
        val recurringRules: List<RecurringRule> = emptyList(),
    )

    fun apply(ledger: Ledger, from: Int, to: Int): Ledger {
        if (from == to) return ledger

        if (to > from) {
            // Leave the ledger untouched if scaling up would overflow any amount.
            val limit = Long.MAX_VALUE / pow10(to - from)
            val amountsToCheck = buildList {
                ledger.decisions.forEach { d ->
                    add(d.baselineCents)
                    add(d.actualCents)
                    add(d.diffCents)
                    d.options.forEach { add(it.amountCents) }
                }
                ledger.goals.forEach {
                    add(it.targetCents)
                    add(it.allocatedCents)
                    it.weeklyPlan?.let { plan -> add(plan.stepCents) }
                }
                ledger.allocations.forEach { add(it.amountCents) }
                ledger.plans.forEach { add(it.plannedCents) }
                ledger.recurringRules.forEach {
                    add(it.previousCents)
                    add(it.newCents)
                }
            }
            if (amountsToCheck.any { abs(it.cents) > limit }) return ledger
        }

        /**
         * Wraps convert so that Money fields can be mapped with a fixed from and to.
         */
        fun m(cents: Money): Money = Money(convert(cents.cents, from, to))

        /**
         * diffCents is recomputed from the converted baseline and actual amounts rather than
         * converted itself, so it stays equal to their difference. For example, baseline 125 and
         * actual 114 going from scale 3 to 2 give 13 - 11 = 2, while converting the stored 11
         * would give 1.
         */
        val newDecisions = ledger.decisions.map { d ->
            Decision.restore(
                id = d.id,
                occurredAt = d.occurredAt,
                dayKey = d.dayKey,
                weekKey = d.weekKey,
                monthKey = d.monthKey,
                kind = d.kind,
                label = d.label,
                categoryKey = d.categoryKey,
                baselineCents = m(d.baselineCents),
                actualCents = m(d.actualCents),
                diffCents = m(d.baselineCents) - m(d.actualCents),
                baselineSource = d.baselineSource,
                actualSource = d.actualSource,
                confidence = d.confidence,
                note = d.note,
                options = d.options.map { it.copy(amountCents = m(it.amountCents)) },
                recurringRuleId = d.recurringRuleId,
                deletedAt = d.deletedAt,
            )
        }

        // Goals that no longer validate after rescaling are dropped.
        val newGoals = ledger.goals.mapNotNull { g ->
            runCatching {
                g.with(
                    targetCents = m(g.targetCents),
                    allocatedCents = m(g.allocatedCents),
                    stepCents = g.weeklyPlan?.let { m(it.stepCents) },
                )
            }.getOrNull()
        }
        /**
         * The ids of goals that survived rebuilding, used to filter allocations below.
         */
        val surviving = newGoals.mapTo(mutableSetOf()) { it.id }

        // Allocations to dropped goals, or that fail validation, are dropped too.
        val newAllocations = ledger.allocations.mapNotNull { a ->
            if (a.goalId !in surviving) return@mapNotNull null
            runCatching {
                Allocation.create(
                    id = a.id,
                    decisionId = a.decisionId,
                    goalId = a.goalId,
                    amountCents = m(a.amountCents),
                    mode = a.mode,
                    externalTransferId = a.externalTransferId,
                )
            }.getOrNull()
        }

        /**
         * Plans are copied with no validation, so none are ever dropped.
         */
        val newPlans = ledger.plans.map { p -> p.copy(plannedCents = m(p.plannedCents)) }

        // A rule that fails validation after rescaling is kept, with its amounts in the new scale.
        val newRules = ledger.recurringRules.map { r ->
            runCatching {
                // The fallback copy recomputes diffCents from the converted previous and new
                // amounts, the same way decisions do.
                RecurringRule.create(
                    id = r.id,
                    label = r.label,
                    categoryKey = r.categoryKey,
                    previousCents = m(r.previousCents),
                    newCents = m(r.newCents),
                    periodUnit = r.periodUnit,
                    startsOn = r.startsOn,
                    maxPeriods = r.maxPeriods,
                    status = r.status,
                    lastMaterialisedKey = r.lastMaterialisedKey,
                )
            }.getOrElse { r.copy(previousCents = m(r.previousCents), newCents = m(r.newCents), diffCents = m(r.previousCents) - m(r.newCents)) }
        }

        /**
         * Decisions, plans and rules keep their counts; goals and allocations may shrink.
         */
        return Ledger(newDecisions, newGoals, newAllocations, newPlans, newRules)
    }
}

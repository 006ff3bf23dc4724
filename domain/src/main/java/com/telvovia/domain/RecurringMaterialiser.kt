package com.telvovia.domain

import java.time.Instant

/**
 * Pure: given a recurring rule and "now", produce a Decision for each period boundary that has
 * been reached, bounded by the rule's `maxPeriods`.
 *
 * Each materialised period's Decision carries a synthesised id, `<ruleId>#<periodIndex>` where
 * `periodIndex` is 0-based from the rule's start. Because the id is deterministic in `(ruleId,
 * periodIndex)`, two runs materialising the same period produce Decisions with the same id. The
 * Decision carries the rule's `previousCents`/`newCents` with a prior-recurring baseline.
 *
 * `updatedRule.lastMaterialisedKey` records the latest materialised period boundary.
 *
 * A run that reaches `maxPeriods` ends the rule (`status: ENDED`); this is a normal result, not an
 * error.
 */
object RecurringMaterialiser {
    /**
     * The outcome of one materialisation run: the produced [decisions] in period-index order, and
     * the successor [updatedRule] carrying the advanced `lastMaterialisedKey` and any status change.
     */
    data class Result(val decisions: List<Decision>, val updatedRule: RecurringRule)

    /**
     * The due materialisations as of `asOf`, bounded by the rule's `maxPeriods`. Returns the
     * Decisions produced and the successor rule. A non-active rule yields no decisions and an
     * unchanged rule. A period whose Decision cannot be built stops the run.
     */
    fun materialise(rule: RecurringRule, asOf: Instant, calendar: UserCalendar): Result {
        /**
         * A paused or ended rule is returned as the same instance, so its lastMaterialisedKey is
         * not touched.
         */
        if (rule.status != RecurringRuleStatus.ACTIVE) return Result(emptyList(), rule)
        val today = PeriodKeys.dayKey(asOf, calendar)
        val decisions = ArrayList<Decision>()
        var lastBoundary: DayKey? = null
        /**
         * Every run walks from index 0, not from lastMaterialisedKey. Periods already materialised
         * are produced again, with the same ids.
         */
        for (index in 0 until rule.maxPeriods) {
            val boundary = periodBoundary(rule.periodUnit, rule.startsOn, index)
            // A boundary that falls on today counts as due. Boundaries only grow with the index,
            // so the first future one ends the loop.
            if (boundary > today) break
            val occurredAt = PeriodKeys.middayInstant(boundary, calendar)
            // If a build fails, the run stops there and later periods are not tried. decisions
            // then stays below maxPeriods, so the rule stays ACTIVE.
            val decision = runCatching {
                Decision.create(
                    id = "${rule.id}#$index",
                    occurredAt = occurredAt,
                    calendar = calendar,
                    label = rule.label,
                    categoryKey = rule.categoryKey,
                    baselineCents = rule.previousCents,
                    actualCents = rule.newCents,
                    baselineSource = BaselineSource.PRIOR_RECURRING,
                    actualSource = ActualSource.RECURRING_RULE,
                    recurringRuleId = rule.id,
                )
            }.getOrNull() ?: break
            decisions.add(decision)
            lastBoundary = boundary
        }
        // Only an ACTIVE rule reaches here; it ends once the whole series has materialised.
        val status = if (decisions.size >= rule.maxPeriods) RecurringRuleStatus.ENDED else rule.status
        /**
         * With nothing produced, the stored key is kept rather than cleared. With maxPeriods 12,
         * ENDED needs all 12 boundaries on or before today.
         */
        val updatedRule = rule.withMaterialisation(status, lastMaterialisedKey = lastBoundary ?: rule.lastMaterialisedKey)
        return Result(decisions, updatedRule)
    }

    /**
     * The boundary date of the `index`-th materialisation (0-based), one period per index after
     * `startsOn`. Monthly/annual step from `startsOn` by whole months (calendar clamping); weekly
     * steps by whole weeks. Stepping always counts from `startsOn`, so clamping never drifts the
     * series.
     */
    internal fun periodBoundary(
        unit: RecurringPeriodUnit,
        startsOn: DayKey,
        index: Int,
    ): DayKey = when (unit) {
        // Index 0 falls 7 days after startsOn, and index 2 falls 21 days after it.
        RecurringPeriodUnit.WEEKLY -> PeriodKeys.addingDays(7 * (index + 1), key = startsOn)
        // Each month is counted from startsOn, so an anchor on the 31st clamps in short months and
        // returns to the 31st later.
        RecurringPeriodUnit.MONTHLY -> PeriodKeys.addingMonths(index + 1, key = startsOn)
        // Annual steps 12 months per index, so index 1 is 24 months after startsOn.
        RecurringPeriodUnit.ANNUAL -> PeriodKeys.addingMonths(12 * (index + 1), key = startsOn)
    }
}

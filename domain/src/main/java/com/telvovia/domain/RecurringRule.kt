package com.telvovia.domain

/**
 * A recurring implied diff.
 *
 * Holds [previousCents]/[newCents] and the derived [diffCents] (`previousCents − newCents`).
 *
 * The rule is the *template* only; the actual financial facts live in the [Decision]s it
 * materialises ([RecurringMaterialiser]). By default a new rule is `active` and
 * [lastMaterialisedKey] is null (nothing materialised yet).
 */
@ConsistentCopyVisibility
data class RecurringRule internal constructor(
    /** Stable id; the prefix of every materialised Decision's synthesised id (`<ruleId>#<i>`). */
    val id: String,
    val label: String?,
    val categoryKey: String?,
    /** Amount before the change. */
    val previousCents: Money,
    /** Amount after the change (may be 0). */
    val newCents: Money,
    /** Derived `previousCents − newCents`; > 0 from create, 0 if a rescale rounds both alike. */
    val diffCents: Money,
    val periodUnit: RecurringPeriodUnit,
    /** Anchor date; the first materialisation falls one period after it. */
    val startsOn: DayKey,
    /** Bounds auto-materialisation; build-validated positive. */
    val maxPeriods: Int,
    val status: RecurringRuleStatus,
    /** The latest period that has materialised (null = none yet). */
    val lastMaterialisedKey: DayKey?,
) {
    companion object {
        /**
         * Build a recurring-rule template from two candidate endpoints.
         *
         * @param id stable record id; becomes the prefix of materialised Decision ids.
         * @param startsOn anchor date; the first materialisation falls one period after it.
         * @param maxPeriods bounds auto-materialisation; must be > 0.
         * @param status the rule status; `materialise` returns an unchanged rule for a
         *   non-`active` status.
         * @param lastMaterialisedKey the latest period already materialised, which `materialise`
         *   advances. Defaults fresh (`status = ACTIVE`, `lastMaterialisedKey = null`).
         */
        fun create(
            id: String,
            label: String? = null,
            categoryKey: String? = null,
            previousCents: Money,
            newCents: Money,
            periodUnit: RecurringPeriodUnit,
            startsOn: DayKey,
            maxPeriods: Int = 12,
            status: RecurringRuleStatus = RecurringRuleStatus.ACTIVE,
            lastMaterialisedKey: DayKey? = null,
        ): RecurringRule {
            // The checks run in this order, and the first failure decides which error is thrown.
            if (previousCents <= Money.zero) throw RecurringRuleConstructionError.PreviousNotPositive
            // A newCents of zero is allowed, so the diff equals the whole previous amount.
            if (newCents < Money.zero) throw RecurringRuleConstructionError.NewNegative
            val diff = previousCents - newCents
            // Here newCents is below previousCents: previous 1000 and new 250 give a diffCents of
            // 750. Equal amounts are rejected as NotADiff.
            if (diff <= Money.zero) throw RecurringRuleConstructionError.NotADiff
            // This check comes after the amount checks, so bad amounts are reported first. The
            // materialiser's loop bound and its ENDED test both rely on it.
            if (maxPeriods <= 0) throw RecurringRuleConstructionError.MaxPeriodsNotPositive
            // status, startsOn and lastMaterialisedKey are stored as given, with no check that the
            // key lies after startsOn.
            return RecurringRule(
                id,
                label,
                categoryKey,
                previousCents,
                newCents,
                diff,
                periodUnit,
                startsOn,
                maxPeriods,
                status,
                lastMaterialisedKey,
            )
        }
    }

    /**
     * A successor with the given [status]/[lastMaterialisedKey], otherwise unchanged — used by
     * [RecurringMaterialiser].
     */
    internal fun withMaterialisation(status: RecurringRuleStatus, lastMaterialisedKey: DayKey?): RecurringRule = copy(status = status, lastMaterialisedKey = lastMaterialisedKey)
}

package com.telvovia.domain

import java.time.Instant

/**
 * The multi-device ledger: five entity collections of [LedgerEntry] records,
 * each merged by [LedgerMerge].
 */
data class SyncedLedger(
    val decisions: List<LedgerEntry<Decision>> = emptyList(),
    val goals: List<LedgerEntry<Goal>> = emptyList(),
    val allocations: List<LedgerEntry<Allocation>> = emptyList(),
    val plans: List<LedgerEntry<Plan>> = emptyList(),
    val recurringRules: List<LedgerEntry<RecurringRule>> = emptyList(),
) {
    /** The records of every entry, grouped by entity kind. */
    val state: State get() = State(
        decisions = decisions.map { it.record },
        goals = goals.map { it.record },
        allocations = allocations.map { it.record },
        plans = plans.map { it.record },
        recurringRules = recurringRules.map { it.record },
    )

    /** The records, grouped. */
    data class State(
        val decisions: List<Decision>,
        val goals: List<Goal>,
        val allocations: List<Allocation>,
        val plans: List<Plan>,
        val recurringRules: List<RecurringRule>,
    )

    /**
     * Re-stamps the given records against the current entries at [at] by [by], via
     * [LedgerMerge.restamp]; the caller supplies the device id.
     */
    fun stamped(
        decisions: List<Decision>,
        goals: List<Goal>,
        allocations: List<Allocation>,
        plans: List<Plan>,
        recurringRules: List<RecurringRule> = emptyList(),
        at: Instant,
        by: String,
    ): SyncedLedger = SyncedLedger(
        decisions = LedgerMerge.restamp(this.decisions, decisions, { it.id }, at, by),
        goals = LedgerMerge.restamp(this.goals, goals, { it.id }, at, by),
        allocations = LedgerMerge.restamp(this.allocations, allocations, { it.id }, at, by),
        plans = LedgerMerge.restamp(this.plans, plans, { it.id }, at, by),
        recurringRules = LedgerMerge.restamp(this.recurringRules, recurringRules, { it.id }, at, by),
    )

    /**
     * Merge lives on the companion so neither ledger is the receiver. Each of the five collections
     * is merged on its own, so entries of one kind never affect another kind's result. Local
     * always goes first and remote second to LedgerMerge.merge, for every kind. The result is a
     * new SyncedLedger; neither input is reassigned.
     */
    companion object {
        /**
         * Merge two ledgers field-by-field with [LedgerMerge.merge].
         */
        fun merge(local: SyncedLedger, remote: SyncedLedger): SyncedLedger = SyncedLedger(
            decisions = LedgerMerge.merge(local.decisions, remote.decisions),
            goals = LedgerMerge.merge(local.goals, remote.goals),
            allocations = LedgerMerge.merge(local.allocations, remote.allocations),
            plans = LedgerMerge.merge(local.plans, remote.plans),
            recurringRules = LedgerMerge.merge(local.recurringRules, remote.recurringRules),
        )
    }
}

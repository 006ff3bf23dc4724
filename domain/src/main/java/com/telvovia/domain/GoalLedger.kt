package com.telvovia.domain

/**
 * The per-goal allocation ledger. `Goal.allocatedCents` is expected to equal
 * the sum of this goal's `Allocation`s.
 */
object GoalLedger {
    /** The allocated total for one goal, summed from the ledger. */
    fun allocatedCents(goalId: String, allocations: List<Allocation>): Money =
        Money.sum(allocations.filter { it.goalId == goalId }.map { it.amountCents })

    /** Whether [Goal.allocatedCents] agrees with the ledger sum. */
    fun isConsistent(goal: Goal, allocations: List<Allocation>): Boolean =
        goal.allocatedCents == allocatedCents(goal.id, allocations)
}

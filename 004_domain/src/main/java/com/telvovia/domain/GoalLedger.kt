package com.telvovia.domain

object GoalLedger {
    fun allocatedCents(goalId: String, allocations: List<Allocation>): Money =
        Money.sum(allocations.filter { it.goalId == goalId }.map { it.amountCents })

    /**
     * A goal with no allocations is consistent only when its stored total is zero.
     */
    fun isConsistent(goal: Goal, allocations: List<Allocation>): Boolean =
        goal.allocatedCents == allocatedCents(goal.id, allocations)
}

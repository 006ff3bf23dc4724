/*
 * Covers goals and allocations. AllocationPolicy.validate caps a decision's allocations at its
 * diff, GoalLedger sums allocations per goal and compares the sum with the goal, and the create
 * and with builders reject bad amounts in a fixed order. It also checks how a goal's weekly plan
 * reacts to a new step or a new target.
 */
package com.telvovia.domain

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertDoesNotThrow
import org.junit.jupiter.api.assertThrows

class GoalsTest {
    /**
     * Baseline 1000 and actual 0 give this decision a diff of 1000 cents, the cap for allocations
     * that name d1.
     */
    private val diff1000 = decision("d1", "2026-03-04T10:00:00Z", baseline = 1000, actual = 0)

    @Test
    fun `allocates a decision's diff to goals up to the diff and checks a goal's total`() {
        val goal = Goal.create(id = "bike", name = "Bike", targetCents = Money(50_000))
        val first = Allocation.create(id = "a1", decisionId = "d1", goalId = "bike", amountCents = Money(600))
        AllocationPolicy.validate(first, emptyList(), diff1000)
        val second = Allocation.create(id = "a2", decisionId = "d1", goalId = "bike", amountCents = Money(400))
        // The 600 already placed plus 400 reaches the diff exactly, which is still accepted.
        assertDoesNotThrow { AllocationPolicy.validate(second, listOf(first), diff1000) }
        val tooMuch = Allocation.create(id = "a3", decisionId = "d1", goalId = "bike", amountCents = Money(1))
        // One more cent on top of the 1000 already allocated goes past the diff.
        assertEquals(
            "exceedsDecisionDiff",
            assertThrows<AllocationPolicy.ValidationError> { AllocationPolicy.validate(tooMuch, listOf(first, second), diff1000) }.code,
        )

        val ledger = listOf(first, second)
        assertEquals(Money(1000), GoalLedger.allocatedCents("bike", ledger))
        // The goal as created is not consistent with the 1000 in the ledger; giving it
        // allocatedCents of 1000 makes it consistent.
        assertFalse(GoalLedger.isConsistent(goal, ledger))
        assertTrue(GoalLedger.isConsistent(goal.with(allocatedCents = Money(1000)), ledger))
    }

    @Test
    fun `goal and allocation rules`() {
        // Both the target and the allocated amount are bad here, and the target error is reported
        // first.
        assertThrows<GoalConstructionError.TargetNotPositive> { Goal.create(id = "g", name = "G", targetCents = Money.zero, allocatedCents = Money(-1)) }
        assertThrows<GoalConstructionError.AllocatedNegative> { Goal.create(id = "g", name = "G", targetCents = Money(1), allocatedCents = Money(-1)) }
        // No decisionId is given and create still accepts that; only the zero amount is rejected.
        assertThrows<AllocationConstructionError.AmountNotPositive> { Allocation.create(id = "a", goalId = "g", amountCents = Money.zero) }

        val otherDecision = Allocation.create(id = "a", decisionId = "d2", goalId = "g", amountCents = Money(5000))
        // An allocation for d2 is not held to d1's diff of 1000, so 5000 passes.
        assertDoesNotThrow { AllocationPolicy.validate(otherDecision, emptyList(), diff1000) }

        val plan = WeeklyPlan(Money(100), WeeklyPlan.Order.START_SMALL, at("2026-01-05T00:00:00Z"))
        val planned = Goal.create(id = "g", name = "G", targetCents = Money(137_800), weeklyPlan = plan)
        // A new step replaces the plan's step, while a new target of 5 keeps the step of 100.
        assertEquals(Money(200), planned.with(stepCents = Money(200)).weeklyPlan!!.stepCents)
        assertEquals(Money(100), planned.with(targetCents = Money(5)).weeklyPlan!!.stepCents)
        // A goal with no plan still has none after a step is given.
        assertNull(Goal.create(id = "g", name = "G", targetCents = Money(1)).with(stepCents = Money(200)).weeklyPlan)
        assertThrows<GoalConstructionError.TargetNotPositive> { planned.with(targetCents = Money.zero) }
    }
}

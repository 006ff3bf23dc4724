package com.telvovia.domain

/** Pure Allocation policy. */
object AllocationPolicy {
    /** Σ allocated amounts for a Decision may not exceed that Decision's diffCents. */
    fun validate(
        candidate: Allocation,
        existing: List<Allocation>,
        decision: Decision,
    ) {
        // Candidates for another Decision pass unchecked.
        if (candidate.decisionId != decision.id) return
        val alreadyAllocated =
            Money.sum(existing.filter { it.decisionId == decision.id }.map { it.amountCents })
        // Reaching diffCents exactly is allowed: with a 1000 diff and 600 allocated, 400 passes
        // and 401 throws.
        if (alreadyAllocated + candidate.amountCents > decision.diffCents) {
            throw ValidationError.ExceedsDecisionDiff
        }
    }

    sealed class ValidationError(val code: String) : Exception(code) {
        object ExceedsDecisionDiff : ValidationError("exceedsDecisionDiff")
    }
}

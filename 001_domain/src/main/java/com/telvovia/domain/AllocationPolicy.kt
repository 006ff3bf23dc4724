package com.telvovia.domain

object AllocationPolicy {

    fun validate(
        candidate: Allocation,
        existing: List<Allocation>,
        decision: Decision,
    ) {
        // Candidates tied to any other decision pass unchecked here.
        if (candidate.decisionId != decision.id) return

        val alreadyAllocated = Money.sum(
            existing.filter { it.decisionId == decision.id }.map { it.amountCents },
        )

        val proposedTotal = alreadyAllocated + candidate.amountCents
        // Reaching exactly the diff is allowed; only exceeding it throws.
        if (proposedTotal > decision.diffCents) {
            throw ValidationError.ExceedsDecisionDiff
        }
    }

    sealed class ValidationError(val code: String) : Exception(code) {
        object ExceedsDecisionDiff : ValidationError("exceedsDecisionDiff")
    }
}

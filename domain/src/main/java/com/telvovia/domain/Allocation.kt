/*
 * Holds one positive Money amount allocated to a goal, optionally linked to a decision and an
 * external transfer; only create can build one.
 */
package com.telvovia.domain

/**
 * Makes the generated copy private like the constructor, so copy cannot skip the amount check.
 */
@ConsistentCopyVisibility
data class Allocation private constructor(
    val id: String,
    val decisionId: String?,
    val goalId: String,
    val amountCents: Money,
    val mode: AllocationMode,
    val externalTransferId: String?,
) {
    companion object {
        fun create(
            id: String,
            decisionId: String? = null,
            goalId: String,
            amountCents: Money,
            mode: AllocationMode = AllocationMode.VIRTUAL,
            externalTransferId: String? = null,
        ): Allocation {
            // Zero is rejected too, not only negatives.
            if (amountCents <= Money.zero) throw AllocationConstructionError.AmountNotPositive
            return Allocation(id, decisionId, goalId, amountCents, mode, externalTransferId)
        }
    }
}

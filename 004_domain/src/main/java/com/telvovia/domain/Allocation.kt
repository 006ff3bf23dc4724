package com.telvovia.domain

/**
 * Links a saved-difference Decision to a goal with a positive amount.
 * In external mode externalTransferId may reference the related transfer.
 */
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
            // Zero is rejected along with negatives, so every Allocation built here has a strictly
            // positive amount. decisionId and externalTransferId are stored unchecked.
            if (amountCents <= Money.zero) throw AllocationConstructionError.AmountNotPositive
            return Allocation(id, decisionId, goalId, amountCents, mode, externalTransferId)
        }
    }
}

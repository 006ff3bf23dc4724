package com.telvovia.domain

import java.time.Instant

/** A goal the user keeps "the diff" for. Amounts and validation live here. */
@ConsistentCopyVisibility
data class Goal private constructor(
    val id: String,
    val name: String,
    val targetCents: Money,
    val allocatedCents: Money,
    val photoRef: String?,
    val targetDate: Instant?,
    val status: GoalStatus,
) {
    companion object {
        /**
         * The only way to build a [Goal]. Raises [GoalConstructionError] when the
         * target is not positive or the allocation is negative.
         */
        fun create(
            id: String,
            name: String,
            targetCents: Money,
            allocatedCents: Money = Money.zero,
            photoRef: String? = null,
            targetDate: Instant? = null,
            status: GoalStatus = GoalStatus.ACTIVE,
        ): Goal {
            // A zero target is rejected while a zero allocation is allowed; an allocation above
            // the target passes.
            if (targetCents <= Money.zero) throw GoalConstructionError.TargetNotPositive
            if (allocatedCents < Money.zero) throw GoalConstructionError.AllocatedNegative
            return Goal(id, name, targetCents, allocatedCents, photoRef, targetDate, status)
        }
    }
}

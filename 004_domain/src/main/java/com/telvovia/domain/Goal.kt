package com.telvovia.domain

import java.time.Instant

/**
 * Construction goes through create, so every Goal built this way has a positive target and a
 * non-negative allocation.
 */
data class Goal private constructor(
    val id: String,
    val name: String,
    val targetCents: Money,
    val allocatedCents: Money,
    val photoRef: String?,
    val targetDate: Instant?,
    val status: GoalStatus,
    val photoTextColor: GoalPhotoTextColor,
) {
    companion object {
        fun create(
            id: String,
            name: String,
            targetCents: Money,
            allocatedCents: Money = Money.zero,
            photoRef: String? = null,
            targetDate: Instant? = null,
            status: GoalStatus = GoalStatus.ACTIVE,
            photoTextColor: GoalPhotoTextColor = GoalPhotoTextColor.LIGHT,
        ): Goal {
            // A zero target is rejected as well; an allocation above the target passes.
            if (targetCents <= Money.zero) throw GoalConstructionError.TargetNotPositive
            if (allocatedCents < Money.zero) throw GoalConstructionError.AllocatedNegative
            return Goal(id, name, targetCents, allocatedCents, photoRef, targetDate, status, photoTextColor)
        }
    }
}

package com.telvovia.domain

import java.time.Instant

/**
 * The constructor is private so the checks in create run before a Goal is built.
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
    // Null when no weekly plan is set.
    val weeklyPlan: WeeklyPlan?,
) {
    companion object {
        /** Every Goal construction funnels through here; invariant violations are thrown as [GoalConstructionError]. */
        fun create(
            id: String,
            name: String,
            targetCents: Money,
            allocatedCents: Money = Money.zero,
            photoRef: String? = null,
            targetDate: Instant? = null,
            status: GoalStatus = GoalStatus.ACTIVE,
            photoTextColor: GoalPhotoTextColor = GoalPhotoTextColor.LIGHT,
            weeklyPlan: WeeklyPlan? = null,
        ): Goal {
            // The target check comes first, so TargetNotPositive wins when both values are
            // invalid. A zero target is rejected. Allocation may exceed the target, since no upper
            // bound is checked.
            when {
                targetCents <= Money.zero -> throw GoalConstructionError.TargetNotPositive
                allocatedCents < Money.zero -> throw GoalConstructionError.AllocatedNegative
            }
            return Goal(
                id = id,
                name = name,
                targetCents = targetCents,
                allocatedCents = allocatedCents,
                photoRef = photoRef,
                targetDate = targetDate,
                status = status,
                photoTextColor = photoTextColor,
                weeklyPlan = weeklyPlan,
            )
        }
    }

    /**
     * Copy-with helper. Pass `stepCents` non-null to explicitly update the
     * nested `WeeklyPlan.stepCents`; passing null keeps the plan's step.
     * If the goal has no weekly plan, `stepCents` is ignored.
     */
    fun with(
        targetCents: Money = this.targetCents,
        allocatedCents: Money = this.allocatedCents,
        stepCents: Money? = null,
    ): Goal {
        // A goal with no plan keeps a null plan, so stepCents is dropped.
        val newPlan = weeklyPlan?.let {
            it.copy(stepCents = stepCents ?: it.stepCents)
        }
        // This goes through create, so the new target and allocation are checked again and can
        // throw GoalConstructionError.
        return create(
            id = id,
            name = name,
            targetCents = targetCents,
            allocatedCents = allocatedCents,
            photoRef = photoRef,
            targetDate = targetDate,
            status = status,
            photoTextColor = photoTextColor,
            weeklyPlan = newPlan,
        )
    }
}

package com.telvovia.domain

/**
 * One newly-reached milestone plus its achievement value (the total diff at the
 * moment it was crossed for a money threshold, or the decision count for a
 * count threshold).
 */
data class Milestone(
    val kind: MilestoneKind,
    val achievement: MilestoneAchievement,
)

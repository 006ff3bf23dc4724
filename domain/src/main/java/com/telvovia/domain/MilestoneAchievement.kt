package com.telvovia.domain

/**
 * A milestone's achievement value: the total diff reached (money thresholds) OR
 * the decision count reached (count thresholds).
 */
sealed class MilestoneAchievement {
    /**
     * Holds the total when the threshold was crossed, which can exceed the threshold itself.
     */
    data class Kept(val money: Money) : MilestoneAchievement()
    data class Decisions(val count: Int) : MilestoneAchievement()
}

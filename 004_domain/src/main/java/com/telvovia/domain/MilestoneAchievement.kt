package com.telvovia.domain

/**
 * The measured value captured at the moment a [Milestone] was reached.
 */
sealed class MilestoneAchievement {
    /** A running money milestone, carrying the total kept at the moment reached. */
    data class Kept(val money: Money) : MilestoneAchievement()
    /** A decision-count milestone, carrying the decision count at the moment reached. */
    data class Decisions(val count: Int) : MilestoneAchievement()
}

package com.telvovia.domain

import java.time.Instant

/**
 * A contribution reduced to what [GoalPace] needs: its [amountCents] and when it [occurredAt].
 */
data class GoalPaceAllocation(
    val amountCents: Money,
    val occurredAt: Instant,
)

package com.telvovia.domain

import java.time.Instant
import kotlin.math.max

/**
 * Snoozes the check-in: the next check-in moves to [checkInAt], and the auto-absorb
 * deadline becomes the later of the plan's current expiry and one day after [checkInAt].
 */
fun Plan.snoozed(checkInAt: Instant): Plan {
    val checkInMillis = checkInAt.toEpochMilli()
    // The max keeps the absorb deadline from moving earlier, e.g. expiry day 5, check-in day 2
    // keeps day 5.
    return copy(
        nextCheckInAtMillis = checkInMillis,
        // 86_400_000 ms = one day
        autoAbsorbAtMillis = max(expiresAtMillis, checkInMillis + 86_400_000L),
    )
}

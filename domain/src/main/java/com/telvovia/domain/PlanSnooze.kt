@file:JvmName("CheckInSnoozeKt")

package com.telvovia.domain

import java.time.Instant

/** Plan with [checkInAt] as its check-in time. The expiry is pushed out when
 * needed; everything else stays unchanged. */
fun Plan.snoozed(checkInAt: Instant): Plan {
    val checkInAtMillis = checkInAt.toEpochMilli()
    // Expiry never moves earlier. If it is already beyond check-in plus 24 h it stays, otherwise
    // it becomes check-in plus 24 h.
    return copy(
        checkInAtMillis = checkInAtMillis,
        // Keep the plan alive for at least a day after the new check-in.
        expiresAtMillis = maxOf(expiresAtMillis, checkInAtMillis + 86_400_000L),
    )
}

/*
 * Checks the pure rules in UsageStats: whether an event name and its props pass, how durations and
 * day counts fall into buckets, when a stored event expires, when a gap starts a new session, how
 * an HTTP status maps to a send outcome, and how a tier name normalizes. The first test covers
 * ordinary cases, and the other two cover rejections and boundaries.
 */
package com.telvovia.domain

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class UsageStatsTest {
    @Test
    fun `validates events, buckets them, expires them, splits sessions and maps send outcomes`() {
        // The bucket string from msBucket is itself a valid value for the ms_bucket prop.
        assertTrue(UsageStats.isValid("paywall_dismissed", mapOf("ms_bucket" to UsageStats.msBucket(7_000), "scrolled" to "true")))
        assertEquals("4-7", UsageStats.daysBucket(5))
        // Exactly seven days apart is not yet expired; the matching check on the edges adds one
        // second and is expired.
        assertFalse(UsageStats.isExpired(at("2026-03-01T10:00:00Z"), at("2026-03-08T10:00:00Z")))
        // A gap of exactly 30 minutes starts a new session, while 29m59s does not.
        assertTrue(UsageStats.startsNewSession(at("2026-03-08T09:30:00Z"), at("2026-03-08T10:00:00Z")))
        assertEquals(UsageStats.SendOutcome.SENT, UsageStats.outcome(202))
        assertEquals("paid", UsageStats.tierNorm("lifetime"))
    }

    @Test
    fun `props must be listed, present unless optional, and pass their rule`() {
        // An empty map passes, so plan is optional for this event; an empty string for plan still
        // fails.
        assertTrue(UsageStats.isValid("one_time_offer_shown", emptyMap()))
        assertFalse(UsageStats.isValid("one_time_offer_shown", mapOf("plan" to "")))
        // A prop not listed for the event fails even if all listed props are fine.
        assertFalse(UsageStats.isValid("first_action_done", mapOf("extra" to "1")))
        // Leaving out a required prop (ms_bucket here) fails the event.
        assertFalse(UsageStats.isValid("paywall_dismissed", mapOf("scrolled" to "true")))
        assertFalse(UsageStats.isValid("no_such_event", emptyMap()))
        // Step 6 passes and step 7 fails, so the upper bound for step is 6.
        assertTrue(UsageStats.isValid("onboarding_step_viewed", mapOf("step" to "6")))
        assertFalse(UsageStats.isValid("onboarding_step_viewed", mapOf("step" to "7")))
        assertFalse(UsageStats.isValid("paywall_viewed", mapOf("source" to "Settings")))
        // 65 characters is over the allowed length for source.
        assertFalse(UsageStats.isValid("heard_from", mapOf("source" to "x".repeat(65))))
        // granted rejects "yes".
        assertFalse(UsageStats.isValid("notification_permission", mapOf("granted" to "yes")))
    }

    @Test
    fun `buckets, expiry, sessions and send outcomes at their edges`() {
        // 5,000 ms lands in "5-15s", so that bucket includes its lower edge; 300,000 ms, exactly
        // five minutes, already counts as ">5m".
        assertEquals("5-15s", UsageStats.msBucket(5_000))
        assertEquals(">5m", UsageStats.msBucket(300_000))
        // A negative day count is bucketed as "0".
        assertEquals("0", UsageStats.daysBucket(-2))
        assertEquals("8-30", UsageStats.daysBucket(8))
        assertEquals("31+", UsageStats.daysBucket(31))
        assertTrue(UsageStats.isExpired(at("2026-03-01T10:00:00Z"), at("2026-03-08T10:00:01Z")))
        // With no earlier event, any event starts a new session.
        assertTrue(UsageStats.startsNewSession(null, at("2026-03-08T10:00:00Z")))
        assertFalse(UsageStats.startsNewSession(at("2026-03-08T09:30:01Z"), at("2026-03-08T10:00:00Z")))
        // No status at all (null), 429 and 503 all keep the event for a retry; 401 stops sending
        // and 404 drops the event.
        assertEquals(UsageStats.SendOutcome.KEEP_AND_RETRY, UsageStats.outcome(null))
        assertEquals(UsageStats.SendOutcome.KEEP_AND_RETRY, UsageStats.outcome(429))
        assertEquals(UsageStats.SendOutcome.KEEP_AND_RETRY, UsageStats.outcome(503))
        assertEquals(UsageStats.SendOutcome.STOP_UNTIL_UPDATE, UsageStats.outcome(401))
        assertEquals(UsageStats.SendOutcome.DROP, UsageStats.outcome(404))
        // An unknown tier maps to null, while "lifetime" maps to "paid".
        assertEquals(null, UsageStats.tierNorm("gold"))
    }
}

/*
 * Defines the allowed usage events, each mapped to its permitted props and a text rule per prop,
 * and checks a candidate event against that table through isValid, which hands each present value
 * to matches. The bucketing helpers turn raw milliseconds and day counts into short labels; the
 * msBucket labels are exactly the ones the ms_bucket rule accepts. The time helpers decide event
 * expiry and session starts, and outcome maps an HTTP status to what the sender does with the
 * events. Nothing here holds mutable state, so calls can come in any order.
 */
package com.telvovia.domain

import java.time.Duration
import java.time.Instant

/**
 * App-usage events: the allowlist of events and their props, validation,
 * 7-day expiry and the send-outcome policy.
 */
object UsageStats {
    const val MAX_BATCH = 20
    /**
     * isExpired needs strictly more than this many days of seconds, so an event exactly 7 days old
     * is not yet expired.
     */
    const val MAX_EVENT_AGE_DAYS = 7L
    /** A gap this long starts a new session. */
    const val SESSION_IDLE_SECONDS = 1800L

    private const val SOURCES = "enum:onboarding|third_use|locked_feature|settings|trial_day3"
    /**
     * These five labels are the exact strings msBucket can return.
     */
    private const val MS = "enum:<5s|5-15s|15-60s|1-5m|>5m"

    // event -> { prop -> rule } ; "?"-suffix = optional.
    private val events: Map<String, Map<String, String>> = mapOf(
        "onboarding_step_viewed" to mapOf("step" to "int:1-6"),
        "onboarding_completed" to mapOf("ms_bucket" to MS),
        "first_action_done" to emptyMap(),
        "first_diff_logged" to mapOf("kind" to "enum:didnt_buy|not_sure"),
        "notification_permission" to mapOf("granted" to "bool"),
        "heard_from" to mapOf("source" to "str"),
        "paywall_viewed" to mapOf("source" to SOURCES),
        "core_use_prompt_shown" to mapOf("n" to "int:0-100000"),
        "paywall_dismissed" to mapOf("ms_bucket" to MS, "scrolled" to "bool"),
        "stay_on_base_tapped" to emptyMap(),
        "locked_feature_tapped" to mapOf("feature" to "str"),
        "one_time_offer_shown" to mapOf("plan" to "str?"),
        "one_time_offer_taken" to mapOf("plan" to "str?"),
        "one_time_offer_skipped" to emptyMap(),
        "plan_option_tapped" to mapOf("plan" to "str"),
        "purchase_started" to mapOf("plan" to "str"),
        "purchase_completed" to mapOf("plan" to "str"),
        "reverse_trial_started" to emptyMap(),
        "trial_ending_notice_shown" to mapOf("channel" to "enum:popup|push|email"),
        "reverse_trial_ended" to mapOf("converted" to "bool"),
        "sign_in_started" to mapOf("provider" to "str?"),
        "sign_in_completed" to mapOf("provider" to "str?"),
    )

    /**
     * Each bound is an exclusive upper limit: 4999 gives "<5s", 5000 gives "5-15s", and 300000
     * gives ">5m"; negative input lands in "<5s".
     */
    fun msBucket(milliseconds: Long): String = when {
        milliseconds < 5_000 -> "<5s"
        milliseconds < 15_000 -> "5-15s"
        milliseconds < 60_000 -> "15-60s"
        milliseconds < 300_000 -> "1-5m"
        else -> ">5m"
    }

    /**
     * Zero or negative days give "0"; for example 5 gives "4-7", 30 gives "8-30" and 31 gives
     * "31+".
     */
    fun daysBucket(days: Int): String = when {
        days < 1 -> "0"
        days == 1 -> "1"
        days == 2 -> "2"
        days == 3 -> "3"
        days <= 7 -> "4-7"
        days <= 30 -> "8-30"
        else -> "31+"
    }

    // Subscription tier -> usage-stats tier
    fun tierNorm(tier: String): String? = when (tier) {
        "classic" -> "base"
        "premium" -> "paid"
        "trial" -> "base"          // reverse trial counts as base
        "lifetime" -> "paid"
        else -> null               // unknown: no alias
    }

    /** Every prop key must be allowed, required props present, and each value must pass its rule. */
    fun isValid(event: String, props: Map<String, String>): Boolean {
        // Event names not in the table are rejected outright.
        val spec = events[event] ?: return false
        // A prop key the spec doesn't list fails the whole event, even if every listed prop is
        // fine.
        if (props.keys.any { it !in spec }) return false
        for ((key, raw) in spec) {
            // A rule such as "str?" becomes optional with rule "str": the prop may be absent, but
            // a present value must still pass "str".
            val optional = raw.endsWith("?")
            val rule = if (optional) raw.dropLast(1) else raw
            val value = props[key]
            if (value == null) {
                if (optional) continue
                return false
            }
            if (!matches(rule, value)) return false
        }
        return true
    }

    /**
     * An unrecognized rule kind never matches, so a prop with such a rule can never be valid.
     */
    private fun matches(rule: String, value: String): Boolean = when {
        rule == "bool" -> value == "true" || value == "false"
        // Strings must be 1 to 64 characters long.
        rule == "str" -> value.isNotEmpty() && value.length <= 64
        rule.startsWith("enum:") -> value in rule.removePrefix("enum:").split("|")
        rule.startsWith("int:") -> {
            val range = rule.removePrefix("int:").split("-").mapNotNull { it.toIntOrNull() }
            val n = value.toIntOrNull()
            // The range is inclusive at both ends and needs exactly two parsed bounds: with
            // "int:1-6", "1" and "6" pass while "7" or "x" fail.
            range.size == 2 && n != null && n in range[0]..range[1]
        }
        else -> false
    }

    /** Whether an event is more than 7 days old. */
    fun isExpired(eventAt: Instant, now: Instant): Boolean =
        Duration.between(eventAt, now).seconds > MAX_EVENT_AGE_DAYS * 86_400

    /** A gap of 30+ minutes since the last activity starts a new session. */
    fun startsNewSession(lastActiveAt: Instant?, now: Instant): Boolean =
        lastActiveAt == null || Duration.between(lastActiveAt, now).seconds >= SESSION_IDLE_SECONDS

    enum class SendOutcome(val raw: String) {
        SENT("sent"),
        KEEP_AND_RETRY("keepAndRetry"),
        STOP_UNTIL_UPDATE("stopUntilUpdate"),
        DROP("drop"),
    }

    /**
     * Branches are tried in order: 503 gives KEEP_AND_RETRY, 204 gives SENT, 401 gives
     * STOP_UNTIL_UPDATE, and a 3xx or 404 falls through to DROP.
     */
    fun outcome(status: Int?): SendOutcome = when (status) {
        null, 429, in 500..599 -> SendOutcome.KEEP_AND_RETRY // no status, rate-limited or 5xx
        in 200..299 -> SendOutcome.SENT                      // 2xx
        401 -> SendOutcome.STOP_UNTIL_UPDATE                 // unauthorized
        else -> SendOutcome.DROP                             // any other status
    }
}

/*
 * Lists the seven milestone thresholds, each saved by a raw string that fromRawValue maps back to
 * its entry.
 */
package com.telvovia.domain

/** A milestone threshold's identity. */
enum class MilestoneKind(val rawValue: String) {
    KEPT_100("kept100"),
    KEPT_500("kept500"),
    KEPT_1000("kept1000"),
    TEN_DECISIONS("tenDecisions"),
    TWENTY_FIVE_DECISIONS("twentyFiveDecisions"),
    FIFTY_DECISIONS("fiftyDecisions"),
    ONE_HUNDRED_DECISIONS("oneHundredDecisions");

    companion object {
        /**
         * Matching is exact and case-sensitive, so an unknown or differently cased string returns
         * null.
         */
        fun fromRawValue(rawValue: String): MilestoneKind? =
            entries.firstOrNull { it.rawValue == rawValue }
    }
}

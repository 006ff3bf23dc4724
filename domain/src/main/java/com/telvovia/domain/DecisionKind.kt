/*
 * Maps stored string values to decision kinds and classifies a decision from its actual amount,
 * its options and any recurring-rule link.
 */
package com.telvovia.domain

/**
 * The domain's decision taxonomy.
 */
enum class DecisionKind(val rawValue: String) {
    SPENT_LESS("spentLess"),
    SKIPPED("skipped"),
    SWAPPED("swapped"),
    REDUCED_RECURRING("reducedRecurring");

    companion object {
        /**
         * Matches the exact stored string and returns null when no kind has it.
         */
        fun fromRawValue(rawValue: String): DecisionKind? =
            entries.firstOrNull { it.rawValue == rawValue }

        /**
         * Classification precedence:
         * a recurring link wins, then considered-and-chosen, then a zero actual.
         */
        fun derive(
            actualCents: Money,
            options: List<DecisionOption>,
            recurringRuleId: String?,
        ): DecisionKind = when {
            recurringRuleId != null -> REDUCED_RECURRING
            // Needs both roles present, so options holding only CONSIDERED entries fall through to
            // the amount check.
            options.any { it.role == DecisionOptionRole.CONSIDERED } &&
                options.any { it.role == DecisionOptionRole.CHOSEN } -> SWAPPED
            // With no recurring link and no considered-and-chosen pair, a nonzero actual yields
            // SPENT_LESS.
            actualCents == Money.zero -> SKIPPED
            else -> SPENT_LESS
        }
    }
}

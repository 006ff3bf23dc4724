package com.telvovia.domain

/** Whether an option was weighed or taken. */
enum class DecisionOptionRole(val rawValue: String) {
    CONSIDERED("considered"),
    CHOSEN("chosen");

    companion object {
        /**
         * Unknown or differently cased strings yield null rather than throwing.
         */
        fun fromRawValue(rawValue: String): DecisionOptionRole? =
            entries.firstOrNull { it.rawValue == rawValue }
    }
}

package com.telvovia.domain

import java.math.BigDecimal
import java.math.RoundingMode

/** A monetary amount in minor units, e.g. 1990 cents. */
@JvmInline
value class Money(val cents: Long) : Comparable<Money> {
    constructor(cents: Int) : this(cents.toLong())

    operator fun plus(other: Money) = Money(cents + other.cents)
    operator fun minus(other: Money) = Money(cents - other.cents)
    operator fun times(factor: Long) = Money(cents * factor)
    operator fun times(factor: Int) = times(factor.toLong())
    operator fun unaryMinus() = Money(-cents)
    override fun compareTo(other: Money) = cents.compareTo(other.cents)

    companion object {
        val zero = Money(0)
        fun sum(values: Iterable<Money>) = Money(values.sumOf { it.cents })

        private val decimalInput = Regex("^(\\d+([.,]\\d*)?|[.,]\\d+)$")

        /**
         * Parses a user-entered amount: surrounding spaces and tabs and grouping marks are dropped,
         * the fraction is rounded down to [minorUnitDigits] (1234.56 -> cents), and anything else
         * (blank, multi-dot, stray letters, negative) is null. [groupingMark] names the active
         * currency's thousands separator so a non-decimal-point locale's "1.990" parses as 1990;
         * null strips nothing.
         */
        fun parsing(text: String, minorUnitDigits: Int = 2, groupingMark: String? = null): Money? {
            // Only spaces and tabs are trimmed; other whitespace stays and fails the pattern
            // below.
            val grouped = text.trim(' ', '\t')
            // Grouping is dropped first because the pattern allows one separator, so "1.990" with
            // mark "." must already be "1990".
            val candidate = withoutGrouping(grouped, groupingMark)
            if (candidate.isEmpty()) return null
            if (minorUnitDigits < 0) return null
            // Accepts "12", "12.", "12,5" and ".5"; rejects signs, exponents and a second
            // separator.
            if (!decimalInput.matches(candidate)) return null
            val major = try {
                BigDecimal(candidate.replace(',', '.'))
            } catch (e: NumberFormatException) {
                return null
            }
            if (major.signum() < 0) return null
            // FLOOR on a non-negative value truncates: "12.349" at two digits is 1234.9, so 1234
            // cents.
            val minor = major.movePointRight(minorUnitDigits).setScale(0, RoundingMode.FLOOR)
            return try {
                // Amounts beyond Long's range return null instead of throwing.
                Money(minor.longValueExact())
            } catch (e: ArithmeticException) {
                null
            }
        }

        /**
         * Drops a currency's thousands separator when, and only when, the text is one single
         * recognizable number: every group after the first is exactly three digits, the first is
         * one to three, and an optional fraction follows. Only the one of "," and "." that isn't
         * the separator is accepted as the decimal point.
         */
        internal fun withoutGrouping(text: String, mark: String?): String {
            if (mark.isNullOrEmpty()) return text
            // With mark ".", only "," can be the point; any other mark leaves both.
            val decimal = listOf(",", ".").filterNot { it == mark }.joinToString("")
            val groupedNumber = Regex(
                "^\\d{1,3}(${Regex.escape(mark)}\\d{3})+([$decimal]\\d*)?$"
            )
            // "12.5" with mark "." fails the three-digit rule and stays the decimal 12.5.
            return if (groupedNumber.matches(text)) text.replace(mark, "") else text
        }
    }
}

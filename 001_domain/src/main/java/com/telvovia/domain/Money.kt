package com.telvovia.domain

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * An amount in integer cents. Money is never stored as a float, so no rounding error
 * can creep into totals.
 */
@JvmInline
value class Money(val cents: Int) : Comparable<Money> {
    override fun compareTo(other: Money): Int = cents.compareTo(other.cents)

    companion object {
        val zero: Money = Money(0)

        /** Sums a sequence of amounts. */
        fun sum(values: Iterable<Money>): Money =
            Money(values.sumOf { it.cents })

        /**
         * Parses user-entered money into minor units without going through binary
         * floating point. Digits beyond [minorUnitDigits] are floored away; empty,
         * negative, unparsable or out-of-range input yields null.
         */
        fun parsing(text: String, minorUnitDigits: Int = 2): Money? {
            val trimmed = text.trim(' ', '\t')
            if (trimmed.isEmpty()) return null
            if (minorUnitDigits < 0) return null
            val value = try {
                BigDecimal(trimmed)
            } catch (e: NumberFormatException) {
                return null
            }
            // "-0" has signum zero and parses to zero cents.
            if (value.signum() < 0) return null
            // Floors after shifting, so "12.349" with 2 digits becomes 1234.9, then 1234 cents.
            val scaled = value.movePointRight(minorUnitDigits).setScale(0, RoundingMode.FLOOR)
            return try {
                // intValueExact throws instead of wrapping when the cents exceed Int, so overflow
                // yields null.
                Money(scaled.intValueExact())
            } catch (e: ArithmeticException) {
                null
            }
        }
    }
}

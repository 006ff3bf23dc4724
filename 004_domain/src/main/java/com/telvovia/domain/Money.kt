package com.telvovia.domain

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * A signed amount in the minor unit of the currency (cents for EUR). Negative = overspend.
 * Integer minor units avoid floating-point rounding error everywhere money is stored or compared.
 */
@JvmInline
value class Money(val cents: Long) : Comparable<Money> {
    constructor(cents: Int) : this(cents.toLong())

    operator fun plus(other: Money) = Money(cents + other.cents)
    operator fun minus(other: Money) = Money(cents - other.cents)
    operator fun unaryMinus() = Money(-cents)
    override operator fun compareTo(other: Money): Int = cents.compareTo(other.cents)

    companion object {
        val zero: Money = Money(0)
        fun sum(values: Iterable<Money>): Money = Money(values.sumOf { it.cents })

        /**
         * Parse what someone *typed* into minor units, with extra fractions floored.
         * [minorUnitDigits] is the scheme's minor-unit count, default 2.
         *
         * Blank, malformed or negative input, a negative [minorUnitDigits], or an amount that does
         * not fit a Long resolves to null. No locale is consulted; a comma is accepted as the
         * decimal separator.
         */
        fun parsing(text: String, minorUnitDigits: Int = 2): Money? {
            // Only spaces and tabs are trimmed. Other whitespace fails the pattern and yields
            // null.
            val cleaned = text.trim(' ', '\t').takeIf { it.isNotEmpty() } ?: return null
            if (minorUnitDigits < 0) return null
            // The pattern allows no sign, so "-5" already fails here. "5." and ",5" both pass.
            if (!DECIMAL_INPUT.matches(cleaned)) return null
            val normalised = cleaned.replace(',', '.')
            val value = try {
                BigDecimal(normalised)
            } catch (e: NumberFormatException) {
                return null
            }
            if (value.signum() < 0) return null
            // Example: "12.349" with 2 digits becomes 1234.9, floored to 1234.
            val floored = value
                .movePointRight(minorUnitDigits)
                .setScale(0, RoundingMode.FLOOR)
            return try {
                // longValueExact throws rather than truncating when the value exceeds a Long.
                Money(floored.longValueExact())
            } catch (e: ArithmeticException) {
                null
            }
        }

        private val DECIMAL_INPUT = Regex("""^(\d+([.,]\d*)?|[.,]\d+)$""")
    }
}

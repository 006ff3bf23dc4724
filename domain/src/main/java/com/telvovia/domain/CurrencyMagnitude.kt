package com.telvovia.domain

import java.util.Locale

/**
 * Power-of-ten scale for currencies whose everyday amounts are large.
 */
object CurrencyMagnitude {

    /**
     * Keys must be uppercase because majorScale uppercases the code before lookup. Exponent n
     * gives a scale of ten to the n, so KRW at 3 gives 1000 and an unlisted code gives 1.
     */
    internal val exponents: Map<String, Int> = mapOf(
        // Tens.
        "SEK" to 1, "NOK" to 1, "MXN" to 1, "ZAR" to 1, "TRY" to 1,
        "TWD" to 1, "THB" to 1, "INR" to 1, "PHP" to 1, "CZK" to 1,
        "RUB" to 1, "EGP" to 1, "UAH" to 1, "DOP" to 1, "UYU" to 1,
        // Hundreds.
        "JPY" to 2, "HUF" to 2, "ISK" to 2, "KZT" to 2, "CLP" to 2, "PKR" to 2, "LKR" to 2, "KES" to 2,
        // Thousands.
        "KRW" to 3, "COP" to 3, "MNT" to 3, "NGN" to 3,
        // Ten thousands.
        "VND" to 4, "IDR" to 4, "IRR" to 4, "LAK" to 4, "UZS" to 4,
    )

    /**
     * Ten to the currency's exponent, or 1 for a currency that is not listed
     * or no currency at all.
     */
    fun majorScale(currencyCode: String?): Int =
        exponents[currencyCode?.uppercase(Locale.ROOT)]?.let(::pow10) ?: 1
}

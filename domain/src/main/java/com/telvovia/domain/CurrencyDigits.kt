package com.telvovia.domain

import java.util.Locale

/**
 * How many fraction digits an ISO currency uses: its minor units
 * ([minorUnitDigits]) and the digits shown on screen ([displayDigits]).
 */
object CurrencyDigits {

    /**
     * Keys must be uppercase because lookups uppercase the code. Any code not listed uses 2
     * digits, so "jpy" gives 0 and "EUR" gives 2.
     */
    internal val exceptions: Map<String, Int> = mapOf(
        "BIF" to 0, "CLP" to 0, "DJF" to 0, "GNF" to 0, "ISK" to 0,
        "JPY" to 0, "KMF" to 0, "KRW" to 0, "PYG" to 0, "RWF" to 0,
        "UGX" to 0, "UYI" to 0, "VND" to 0, "VUV" to 0, "XAF" to 0,
        "XOF" to 0, "XPF" to 0,
        "BHD" to 3, "IQD" to 3, "JOD" to 3, "KWD" to 3, "LYD" to 3, "OMR" to 3, "TND" to 3,
    )

    /**
     * Currencies shown in whole units on screen, whatever their minor units.
     */
    internal val wholeUnitsOnScreen: Set<String> = setOf("IDR")

    fun minorUnitDigits(currencyCode: String): Int =
        exceptions[currencyCode.uppercase(Locale.ROOT)] ?: 2

    fun displayDigits(currencyCode: String): Int {
        val code = currencyCode.uppercase(Locale.ROOT)
        // IDR still has 2 minor digits but shows 0. minorUnitDigits uppercases the code again on
        // its own.
        return if (code in wholeUnitsOnScreen) 0 else minorUnitDigits(currencyCode)
    }
}

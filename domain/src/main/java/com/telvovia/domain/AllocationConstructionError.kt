/*
 * Errors thrown by Allocation.create; the code string is also the exception message.
 */
package com.telvovia.domain

sealed class AllocationConstructionError(val code: String) : Exception(code) {
    object AmountNotPositive : AllocationConstructionError("amountNotPositive")
}

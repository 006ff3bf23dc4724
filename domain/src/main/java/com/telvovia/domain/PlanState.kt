package com.telvovia.domain

enum class PlanState {
    SCHEDULED,
    WAITING,
    ANSWERED,
    EXPIRED,
    ;

    companion object {
        /** Derived from the plan and the current time. */
        fun of(plan: Plan, nowMillis: Long): PlanState = when {
            // Order matters. Answered beats expired, and expiry beats check-in, so an overdue
            // SPEND plan is EXPIRED.
            plan.answeredAtMillis != null -> ANSWERED
            // A thinking window never expires.
            plan.kind == PlanKind.SPEND && nowMillis >= plan.expiresAtMillis -> EXPIRED
            nowMillis >= plan.checkInAtMillis -> WAITING
            else -> SCHEDULED
        }
    }
}

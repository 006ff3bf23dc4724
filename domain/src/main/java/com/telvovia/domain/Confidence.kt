package com.telvovia.domain

/** How sure the user is of a decision's amounts. */
enum class Confidence

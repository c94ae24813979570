/*
 * Maps named server errors to their errno values, which ErrorUtils compares against code.
 */
package com.zalretro.passenger.data.error

/**
 * The server's error numbers (`errno`).
 */
enum class ErrorCode(val code: Int) {
    NO_ERROR(0),
    INVALID_PHONE_VERIFICATION_CODE(1010),
    PAYMENT_METHOD_USED_IN_FUTURE_RIDE(1020)
}

/*
 * Carries the parsed error body and an optional prebook error. The message prefers an explicit
 * argument, then the i18n message, then the description.
 */
package com.zalretro.network.exception

/**
 * The server answered with an error reply: `{"errno":N,"description":"…","i18n":{"message":"…"},
 * "prebook_error":{"error":N,"code":N}}`.
 */
class ResponseErrorException(
        val response: ErrorBody?,
        val prebookError: PrebookError? = null,
        message: String? = null
) : NetworkException(message ?: response?.i18n?.message ?: response?.description) {

    /**
     * Never null: a missing body becomes an ErrorBody with every field null, so callers can read
     * error.errno without a check.
     */
    val error: ErrorBody
        get() = response ?: ErrorBody()

    class ErrorBody(val errno: Int? = null, val description: String? = null, val i18n: I18n? = null)

    class I18n(val message: String? = null)

    class PrebookError(val error: Int? = null, val code: Int? = null)
}

/*
 * Replaces the non-empty rule with a minimum length, so with a minLength of 0 even empty non-null
 * text passes.
 */
package com.zalretro.common.form.validator

/**
 * The password must be at least [minLength] characters long.
 */
open class PasswordValidator(private val minLength: Int) : TextValidator() {

    override fun isValid(s: String?): Boolean = s != null && s.length >= minLength
}

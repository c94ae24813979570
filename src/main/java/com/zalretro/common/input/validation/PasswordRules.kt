/*
 * Holds the registration minimum password length. forField returns a fresh PasswordValidator with
 * that length whatever field is passed.
 */
package com.zalretro.common.input.validation

import com.zalretro.common.form.validator.PasswordValidator
import com.zalretro.common.form.validator.TextValidator
import com.zalretro.common.view.edittext.ValidationEditText

/**
 * The registration password rule.
 */
object PasswordRules {

    /**
     * Text of length 5 fails and length 6 passes.
     */
    const val MIN_LENGTH = 6

    fun forField(field: ValidationEditText): TextValidator = PasswordValidator(MIN_LENGTH)
}

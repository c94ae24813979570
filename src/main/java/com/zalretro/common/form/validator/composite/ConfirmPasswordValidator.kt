/*
 * Checks the inherited minimum length first, so null text fails before any comparison. It then
 * compares with the password field's text as it is at call time, so a later edit of the password
 * makes an earlier match fail on the next check.
 */
package com.zalretro.common.form.validator.composite

import com.zalretro.common.form.validator.PasswordValidator
import com.zalretro.common.view.edittext.ValidationEditText

/**
 * The length rule, and the text must equal the password field's.
 */
open class ConfirmPasswordValidator(minLength: Int, private val passwordField: ValidationEditText) : PasswordValidator(minLength) {

    override fun isValid(s: String?): Boolean = super.isValid(s) && s == passwordField.text.toString()
}

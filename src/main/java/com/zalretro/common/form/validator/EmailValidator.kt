/*
 * Accepts text only when it is non-null and the platform email-address pattern matches all of it.
 */
package com.zalretro.common.form.validator

import android.util.Patterns

class EmailValidator : TextValidator() {

    override fun isValid(s: String?): Boolean = s != null && Patterns.EMAIL_ADDRESS.matcher(s).matches()
}

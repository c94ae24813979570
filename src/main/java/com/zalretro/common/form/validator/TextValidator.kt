/*
 * Subclasses override isValid with their own rule, and ValidationEditText checks isOptional first
 * so that empty text can pass an optional field.
 */
package com.zalretro.common.form.validator

/**
 * The base rule: the text must not be empty.
 */
open class TextValidator {

    open fun isValid(s: String?): Boolean = !s.isNullOrEmpty()

    /**
     * An optional field accepts empty text.
     */
    open fun isOptional(): Boolean = false
}

/*
 * Wraps a library FormValidator around a button and a list of fields, adding the fields in list
 * order, and offers one call that validates them all.
 */
package com.zalretro.passenger.ui.view

import android.content.Context
import android.view.View
import com.zalretro.common.form.validator.composite.FormValidator
import com.zalretro.common.view.edittext.ValidationEditText

/**
 * A form whose button follows its fields' validity.
 */
class FieldsFormValidator(context: Context?, button: View, fields: List<ValidationEditText>) {

    /**
     * With a null context the button's own context is used.
     */
    private val formValidator = FormValidator(context ?: button.context, button).apply {
        fields.forEach { addField(it) }
    }

    /**
     * Validates every field, showing their errors; true when all are valid.
     */
    fun validate(): Boolean = formValidator.validateAll()
}

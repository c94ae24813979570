/*
 * Tracks the registered ValidationEditText fields and keeps the optional submit button enabled
 * only while all of them pass. Each added field gets the one shared watcher, whose
 * afterTextChanged calls refresh, so every keystroke rechecks the whole list without showing
 * errors. validateAll maps every field through validate before combining the results, so all
 * fields show their state rather than stopping at the first failure.
 */
package com.zalretro.common.form.validator.composite

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.zalretro.common.view.edittext.ValidationEditText

/**
 * Watches a form's fields and enables the submit button only while every field is valid.
 */
class FormValidator(context: Context, private val submitButton: View?) {

    private val fields = mutableListOf<ValidationEditText>()

    private val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        // Only the after-change callback acts, because by then the field holds its new text and
        // isValid sees it.
        override fun afterTextChanged(s: Editable?) = refresh()
    }

    /**
     * With no fields, all() is true, so an empty form counts as valid and the button is enabled.
     */
    val isValid: Boolean
        get() = fields.all { it.isValid }

    fun setFields(vararg fields: ValidationEditText) {
        fields.forEach { addField(it) }
    }

    fun addField(field: ValidationEditText) {
        fields.add(field)
        field.addTextChangedListener(watcher)
        // Runs on each addition, so the button matches the form as it stands after every field is
        // registered.
        refresh()
    }

    fun refresh() {
        submitButton?.isEnabled = isValid
    }

    /**
     * Validates every field, showing their errors.
     */
    fun validateAll(): Boolean = fields.map { it.validate() }.all { it }
}

/*
 * Ties an eye image to a password field. setup installs a click handler that switches the field
 * between masked and plain text. lock forces masking and hides the eye.
 */
package com.zalretro.passenger.ui.view

import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.ImageView
import com.zalretro.common.view.edittext.ValidationEditText

/**
 * An eye image that shows or masks a password field.
 */
class PasswordEyeToggle(private val field: ValidationEditText, private val eye: ImageView) {

    fun setup() {
        eye.setOnClickListener {
            // The current state is read from the field, so each tap flips whatever it shows now.
            val masked = field.transformationMethod is PasswordTransformationMethod
            field.transformationMethod = if (masked) null else PasswordTransformationMethod.getInstance()
            field.setSelection(field.length())
            // The eye is selected while the text shows plainly.
            eye.isSelected = masked
        }
    }

    /**
     * Hides the eye and keeps the text masked.
     */
    fun lock() {
        field.transformationMethod = PasswordTransformationMethod.getInstance()
        eye.visibility = View.GONE
    }
}

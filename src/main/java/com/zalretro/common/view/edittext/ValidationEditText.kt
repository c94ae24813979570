/*
 * Holds an optional TextValidator, and validate shows its result in three places: the built-in
 * error popup, the activated state of a linked background view, and a listener. Focus changes mark
 * that background view as selected, so the row can style focus and error separately. isValid
 * itself changes nothing, which lets FormValidator poll it on every keystroke.
 */
package com.zalretro.common.view.edittext

import android.content.Context
import android.support.v7.widget.AppCompatEditText
import android.text.Editable
import android.util.AttributeSet
import android.view.View
import com.zalretro.common.form.validator.TextValidator
import com.zalretro.passenger.R

/**
 * An edit text checked against a [TextValidator]. [validate] shows the result on the field and on
 * its background row.
 */
open class ValidationEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    private var validator: TextValidator? = null
    private var backgroundActiveView: View? = null
    private var showErrorDot = true
    private var listener: ValidationListener? = null

    val isValid: Boolean
        get() {
            val text = text?.toString()
            // Without a validator, every text counts as valid.
            val validator = validator ?: return true
            // Empty text passes an optional field before the validator is consulted. For example,
            // an optional field using EmailValidator is valid while it is empty, although
            // EmailValidator would reject empty text.
            return (text.isNullOrEmpty() && validator.isOptional()) || validator.isValid(text)
        }

    /** Never null, so callers read the text without a null check. */
    override fun getText(): Editable = super.getText() ?: Editable.Factory.getInstance().newEditable("")

    init {
        setOnFocusChangeListener { _, hasFocus -> backgroundActiveView?.isSelected = hasFocus }
    }

    fun setTextValidator(validator: TextValidator?) {
        this.validator = validator
    }

    fun setBackgroundActiveView(view: View?) {
        backgroundActiveView = view
    }

    fun setShowErrorDot(show: Boolean) {
        showErrorDot = show
    }

    fun setValidationUpdateListener(listener: ValidationListener?) {
        this.listener = listener
    }

    fun validate(): Boolean {
        val valid = isValid
        // With showErrorDot off, invalid text shows no error popup but still activates the
        // background view and notifies the listener.
        error = if (valid || !showErrorDot) null else context.getString(R.string.validation_error)
        backgroundActiveView?.isActivated = !valid
        listener?.onValidationUpdate(this, valid)
        return valid
    }

    interface ValidationListener {
        fun onValidationUpdate(validationEditText: ValidationEditText, valid: Boolean)
    }
}

/*
 * Shows a form for editing the signed-in passenger's profile: name, gender, email, an optional
 * password change and the profile photo. onCreate turns the fragment arguments into two Passenger
 * objects. editedUser takes the UI's edits, and originalUser is the baseline that saveProfile
 * compares against. onViewCreated binds the views, then wires validators and listeners, fills the
 * fields and registers them with a FormValidator tied to the save button. The name and gender rows
 * and the photo area are ViewFlippers whose child 0 is the read-only state; showOnlyAnimators and
 * onBackPressed fold them back to that state. Saving sends only the fields that changed through
 * UpdateProfileTask, or leaves edit mode straight away when nothing changed.
 */
package com.zalretro.passenger.ui.fragment.profile

import android.content.Context
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.content.ContextCompat
import android.support.v4.widget.NestedScrollView
import android.text.Editable
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewAnimator
import android.widget.ViewFlipper
import com.zalretro.common.form.validator.PasswordValidator
import com.zalretro.common.form.validator.TextValidator
import com.zalretro.common.form.validator.composite.ConfirmPasswordValidator
import com.zalretro.common.form.validator.composite.FormValidator
import com.zalretro.common.input.validation.PasswordRules
import com.zalretro.common.permission.PermissionType
import com.zalretro.common.model.Request
import com.zalretro.common.util.ArgumentReader
import com.zalretro.common.util.Dispatcher
import com.zalretro.common.util.ViewUtils
import com.zalretro.common.util.shared.SimpleTextWatcher
import com.zalretro.common.view.edittext.ValidationEditText
import com.zalretro.passenger.R
import com.zalretro.passenger.controller.network.user.UpdateProfileRequest
import com.zalretro.passenger.controller.task.user.UpdateProfileTask
import com.zalretro.passenger.data.model.Country
import com.zalretro.passenger.data.model.FileUpload
import com.zalretro.passenger.data.model.PhoneNumber
import com.zalretro.passenger.data.model.user.Passenger
import com.zalretro.passenger.ui.activity.profile.ProfileActivity
import com.zalretro.passenger.ui.fragment.BaseFragment
import com.zalretro.passenger.ui.view.imageview.UserPhotoImageView
import com.zalretro.passenger.util.AnimatorUtils
import com.zalretro.passenger.util.GenderIcons
import com.zalretro.passenger.util.ImagePicker
import com.zalretro.passenger.util.Logger
import com.zalretro.passenger.util.Messenger
import com.zalretro.passenger.util.ObjectCopier
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import java.io.File
import java.io.IOException
import java.util.Arrays

class ProfileEditFragment : BaseFragment() {

    /**
     * Working copy that name and gender edits are written into; populateFields and nameValidator
     * read from it, so the field text and the name check follow it rather than the view text.
     */
    private var editedUser: Passenger? = null
    /**
     * Baseline for saveProfile's change detection; whether it already has a gender also decides if
     * the gender row can be edited at all.
     */
    private var originalUser: Passenger? = null

    /**
     * Recomputed by populateFields from editedUser; refreshUi fills the dial prefix only when
     * country is non-null, otherwise the prefix keeps its previous text.
     */
    private var primaryPhone: PhoneNumber? = null
    private var country: Country? = null

    /**
     * Mirrors the child shown by photoLayoutSwitcher; only setPhotoMode writes it, while the FAB
     * and showOnlyAnimators read it to toggle or reset the photo area.
     */
    private var photoMode = PhotoMode.PHOTO

    private lateinit var scrollView: NestedScrollView
    private lateinit var photoLayoutSwitcher: ViewFlipper
    private lateinit var profileImageView: UserPhotoImageView
    private lateinit var buttonCamera: ImageButton
    private lateinit var buttonGallery: ImageButton

    private lateinit var fabSelectPhoto: FloatingActionButton

    private lateinit var viewEmail: View
    private lateinit var viewNewPassword: View
    private lateinit var viewConfNewPassword: View
    private lateinit var viewPassword: View
    private lateinit var viewPhoneNumber: View

    private lateinit var imageGender: ImageView
    private lateinit var viewFlipperGender: ViewFlipper
    private lateinit var textGender: TextView
    private lateinit var viewGenderView: View
    private lateinit var viewGenderMale: View
    private lateinit var viewGenderFemale: View
    private lateinit var viewGenderOther: View

    private lateinit var viewFlipperName: ViewFlipper
    private lateinit var textFirstName: ValidationEditText
    private lateinit var textSurname: ValidationEditText

    private lateinit var viewGenderEditView: View
    private lateinit var viewNameEditView: View

    private lateinit var textPassword: ValidationEditText
    private lateinit var textNewPassword: ValidationEditText
    private lateinit var textConfirmNewPassword: ValidationEditText
    private lateinit var textFullName: ValidationEditText
    private lateinit var textPrefix: ValidationEditText
    private lateinit var textPhoneNumber: ValidationEditText
    private lateinit var textEmail: ValidationEditText

    private lateinit var buttonSave: Button
    /**
     * Flippers that showOnlyAnimators resets to child 0 unless they are passed as shown; the photo
     * switcher is handled separately through photoMode.
     */
    private var animators: Array<ViewAnimator>? = null

    /**
     * Null until initFormHelper runs; while null, a save click only scrolls.
     */
    private var formHelper: FormValidator? = null
    /**
     * Set by the compress listener; when non-null, saveProfile uploads it as the new profile
     * picture.
     */
    private var photoFile: File? = null

    override fun getLayoutId(): Int
        = R.layout.fragment_profile_edit

    override fun getTitle(): String
        = defaultTitle

    private val defaultTitle: String
        get() = getString(R.string.default_title)

    /**
     * PHOTO shows the current picture with the edit icon on the FAB; SELECT shows the camera and
     * gallery buttons with a cancel icon.
     */
    enum class PhotoMode {
        PHOTO, SELECT
    }

    /**
     * On success, leaves edit mode and reports true so the activity knows the profile changed.
     */
    private val updateListener = object : UpdateProfileRequest.Listener {
        override fun onSuccess(request: UpdateProfileRequest, data: UpdateProfileRequest.ResponseData?) {
            returnToViewMode(true)
        }
    }

    /**
     * The camera path goes through runWithPermission, and onPermissionGranted also launches it; an
     * IOException from either launch is only logged, so the user sees no message.
     */
    private val photoClickListener = View.OnClickListener { v ->
        try {
            if (v === buttonCamera) {
                AnalyticsTracker.trackEvent(R.string.anl_event_select_photo_camera)
                runWithPermission(PermissionType.CAMERA) { launchCamera() }
            } else if (v === buttonGallery) {
                AnalyticsTracker.trackEvent(R.string.anl_event_select_photo_gallery)
                launchGallery()
            }
        } catch (e: IOException) {
            Logger.error("Failed to select image.", e)
        }
    }

    private val genderClickListener = View.OnClickListener {
        // Gender can be chosen only when the loaded profile had none, so an existing gender stays
        // read-only.
        if (originalUser != null && !originalUser!!.hasGender()) {
            showAnimatorChild(viewFlipperGender, R.id.layout_profile_gender_edit)
        }
    }

    /**
     * A click on the flipper or the full-name field opens the edit layout and refills it from
     * editedUser; a click on the edit layout itself flips back to the view layout.
     */
    private val nameRowClickListener = View.OnClickListener { v ->
        val editing = v === viewFlipperName || v === textFullName
        if (editing) {
            populateFields()
        }
        showAnimatorChild(viewFlipperName,
                if (editing) R.id.layout_profile_name_edit else R.id.layout_profile_name_view)
        if (editing) {
            // Posted so that scrolling, focus and the keyboard happen after the flipper has
            // switched to the edit child.
            Dispatcher.post {
                scrollView.smoothScrollTo(0, scrollView.bottom)
                textFirstName.requestFocus()
                ViewUtils.showKeyboard(textFirstName)
            }
        }
    }

    /**
     * Any view other than the female and male options maps to OTHER; the empty showOnlyAnimators
     * call then closes the gender flipper and refreshUi updates the icon and text.
     */
    private val genderOptionClickListener = View.OnClickListener { v ->
        if (editedUser != null) {
            editedUser!!.gender = if (v === viewGenderFemale)
                Request.Gender.FEMALE
            else if (v === viewGenderMale)
                Request.Gender.MALE
            else
                Request.Gender.OTHER
        }

        showOnlyAnimators()
    }

    /**
     * Shared by the phone and password fields. Gaining focus collapses every open flipper, and the
     * hint of the current-password field changes with its focus.
     */
    private val passwordFocusListener = View.OnFocusChangeListener { v, hasFocus ->
        if (hasFocus) {
            showOnlyAnimators()
        }

        if (v === textPassword) {
            // When the current password loses focus, the new and confirm fields are re-checked,
            // because their validators become optional once it is empty.
            if (!hasFocus) {
                textNewPassword.validate()
                textConfirmNewPassword.validate()
            }
            textPassword.setHint(if (hasFocus)
                R.string.profile_edit_cur_password_hint
            else
                R.string.profile_edit_password_hint)
        }

        if (v === textPassword || v === textNewPassword) {
            // The requirements message appears when the user leaves a current or new password
            // field that fails its validator; the confirm field never triggers it.
            if (!hasFocus && !(v as ValidationEditText).isValid) {
                Messenger.show(R.string.registration_user_password_requirements)
            }
        }
    }

    /**
     * Commits text to editedUser only on blur, so editedUser lags while the user types.
     * textFullName is re-checked because nameValidator reads editedUser, not the field's own text.
     */
    private val nameFocusListener = View.OnFocusChangeListener { v, hasFocus ->
        if (!hasFocus) {
            when (v) {
                textFirstName -> {
                    editedUser?.firstName = textFirstName.text.toString()
                    refreshUi()
                    textFullName.validate()
                }
                textSurname -> {
                    editedUser?.lastName = textSurname.text.toString()
                    refreshUi()
                    textFullName.validate()
                }
                textEmail -> {
                    editedUser?.email = textEmail.text.toString()
                    refreshUi()
                }
            }
        }
    }

    /**
     * Set on the surname field. clearFocus must come before showOnlyAnimators: it fires
     * nameFocusListener, which copies the surname into editedUser. Otherwise refreshUi would
     * overwrite the typed text with the old value.
     */
    private val nameEditorListener = TextView.OnEditorActionListener { v, actionId, event ->
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(v.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            v.clearFocus()
            showOnlyAnimators()
            // Consumes Done; other actions return false so the default handling still runs.
            return@OnEditorActionListener true
        }

        false
    }

    private val photoCompressListener = object : ImagePicker.Listener {
        override fun onImageCompressed(compressImageWrapper: ImagePicker.CompressImageWrapper) {
            // photoFile is kept even when the bitmap is null, so the file is still uploaded on
            // save although the preview and photo mode stay unchanged.
            photoFile = compressImageWrapper.file
            val compressedBitmap = compressImageWrapper.bitmap
            if (compressedBitmap != null) {
                try {
                    val thumbnail = ImagePicker.createThumbnail(compressedBitmap)
                    profileImageView.setBitmap(thumbnail)
                    setPhotoMode(PhotoMode.PHOTO)
                } catch (e: Throwable) {
                    Logger.log(false, "Out of memory error when trying to create user profile photo thumbnail.", e)
                }

            }
        }
    }

    /**
     * Attached to the current-password field. Typing one character shows the new-password and
     * confirm rows and their separators, and clearing it hides them again.
     */
    private val newPasswordWatcher = object : SimpleTextWatcher() {
        override fun afterTextChanged(s: Editable?) {
            super.afterTextChanged(s)
            if (s != null) {
                val newPasswordsShown = s.isNotEmpty()
                ViewUtils.setVisible(viewNewPassword, newPasswordsShown)
                ViewUtils.setVisible(viewConfNewPassword, newPasswordsShown)
                val sepNew = rootView.findViewById<View>(R.id.sep_new_password)
                // The separators are looked up each time and may be absent from the layout, so
                // each is null-checked.
                if (sepNew != null) {
                    ViewUtils.setVisible(sepNew, newPasswordsShown)
                }
                val sepConf = rootView.findViewById<View>(R.id.sep_confirm_new_password)
                if (sepConf != null) {
                    ViewUtils.setVisible(sepConf, newPasswordsShown)
                }

                if (!newPasswordsShown) {
                    // Refreshes the form once the new-password rows hide, since their validators
                    // have just become optional.
                    formHelper?.refresh()
                }
            }
        }
    }

    /**
     * Next on the current password moves to the new-password field only when something was typed;
     * when it is empty, those rows are hidden, so the keyboard is simply closed.
     */
    private val passwordEditorListener = TextView.OnEditorActionListener { v, actionId, event ->
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            if (v.length() > 0) {
                textNewPassword.requestFocus()
            } else {
                ViewUtils.hideKeyboard(v)
            }
            return@OnEditorActionListener true
        }
        false
    }

    private val passwordValidator = PasswordValidator(0)

    /**
     * Optional while the current password is empty, so leaving all three password fields blank
     * passes validation and saveProfile sends no password change.
     */
    private val newPasswordValidator = object : PasswordValidator(PasswordRules.MIN_LENGTH) {
        override fun isOptional(): Boolean {
            return textPassword.text.isEmpty()
        }
    }

    /**
     * Lazy because the validator captures textNewPassword, a lateinit view; building it during
     * construction would throw UninitializedPropertyAccessException. It is first read in
     * onViewCreated, after that view is bound.
     */
    private val confirmNewPasswordValidator by lazy(LazyThreadSafetyMode.NONE) {
        object : ConfirmPasswordValidator(PasswordRules.MIN_LENGTH, textNewPassword) {
            override fun isOptional(): Boolean {
                return textPassword.text.isEmpty()
            }
        }
    }

    /**
     * Ignores the text it is given and checks editedUser instead. A null user fails, and so does
     * firstName "Ana" with lastName "", because both names must be non-empty.
     */
    private val nameValidator = object : TextValidator() {
        override fun isValid(s: String?): Boolean {
            return if (editedUser == null) {
                false
            } else {
                val firstName = editedUser!!.firstName
                val lastName = editedUser!!.lastName

                if (firstName == null || firstName.length <= 0) {
                    false
                } else !(lastName == null || lastName.length <= 0)

            }
        }
    }

    /**
     * Each back press unwinds one layer, in this order: the gender flipper, the name flipper, then
     * the photo selector with animation. Only when all are at their read-only child does the base
     * class handle it.
     */
    override fun onBackPressed(fromTitleBack: Boolean): Boolean {
        if (viewFlipperGender.displayedChild != 0) {
            viewFlipperGender.displayedChild = 0
            return true
        }

        if (viewFlipperName.displayedChild != 0) {
            viewFlipperName.displayedChild = 0
            return true
        }

        if (photoLayoutSwitcher.displayedChild != 0) {
            setPhotoMode(PhotoMode.PHOTO, true)
            return true
        }

        return super.onBackPressed(fromTitleBack)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val defaultData = ProfileArguments::class.java.newInstance()
        // A missing or unreadable argument falls back to a fresh ProfileArguments whose user is a
        // blank Passenger.
        var data: ProfileArguments? = ArgumentReader.read(arguments) ?: defaultData

        if (data == null) {
            Logger.warn("Data was null")
            closeFragment()
            data = ProfileArguments::class.java.newInstance()
        }

        val args = data as ProfileArguments
        // Both fields come from ObjectCopier.copy of the same argument user; editedUser takes
        // edits and originalUser stays the comparison baseline.
        this.editedUser = ObjectCopier.copy(args.user, Passenger::class.java)
        this.originalUser = ObjectCopier.copy(args.user, Passenger::class.java)
        super.onCreate(savedInstanceState)
    }

    /**
     * Must run after the fields have their validators. The hidden new-password rows are registered
     * as well; their optional validators keep them from blocking save while the current password
     * is empty.
     */
    private fun initFormHelper() {
        val formHelper = FormValidator(activity, buttonSave)
        formHelper.addField(textFullName)
        formHelper.addField(textFirstName)
        formHelper.addField(textSurname)
        formHelper.addField(textEmail)
        formHelper.addField(textPassword)
        formHelper.addField(textNewPassword)
        formHelper.addField(textConfirmNewPassword)

        this.formHelper = formHelper
    }

    /**
     * Initialize view controls
     */
    override fun onViewCreated(savedInstanceState: Bundle?) {
        // The order matters here: views are bound first, then listeners and validators, then
        // populateFields, and last the FormValidator, which needs the fully configured fields.
        super.onViewCreated(savedInstanceState)

        scrollView = rootView.findViewById<NestedScrollView>(R.id.scroll_view)!!

        fabSelectPhoto = rootView.findViewById<FloatingActionButton>(R.id.profile_button_photo_edit)!!

        buttonCamera = rootView.findViewById<ImageButton>(R.id.button_camera)!!
        buttonGallery = rootView.findViewById<ImageButton>(R.id.button_gallery)!!

        profileImageView = rootView.findViewById<UserPhotoImageView>(R.id.profile_photo)!!

        textEmail = rootView.findViewById<ValidationEditText>(R.id.text_email)!!

        textFullName = rootView.findViewById<ValidationEditText>(R.id.text_name_view)!!
        textFirstName = rootView.findViewById<ValidationEditText>(R.id.text_name)!!
        textSurname = rootView.findViewById<ValidationEditText>(R.id.text_surname)!!

        textPassword = rootView.findViewById<ValidationEditText>(R.id.text_password)!!
        textNewPassword = rootView.findViewById<ValidationEditText>(R.id.text_new_password)!!
        textConfirmNewPassword = rootView.findViewById<ValidationEditText>(R.id.text_confirm_new_password)!!
        textPrefix = rootView.findViewById<ValidationEditText>(R.id.text_prefix)!!
        textPhoneNumber = rootView.findViewById<ValidationEditText>(R.id.text_phone_number)!!

        imageGender = rootView.findViewById<ImageView>(R.id.image_gender)!!
        textGender = rootView.findViewById<TextView>(R.id.text_gender_view)!!
        photoLayoutSwitcher = rootView.findViewById<ViewFlipper>(R.id.personal_photo_flipper)!!

        viewFlipperGender = rootView.findViewById<ViewFlipper>(R.id.view_flipper_gender)!!
        viewFlipperName = rootView.findViewById<ViewFlipper>(R.id.view_flipper_name)!!

        viewPhoneNumber = rootView.findViewById<View>(R.id.view_phone_number)!!

        viewEmail = rootView.findViewById<View>(R.id.row_email)!!

        viewGenderEditView = rootView.findViewById<View>(R.id.layout_profile_gender_edit)!!

        viewGenderView = rootView.findViewById<View>(R.id.row_gender)!!
        viewGenderMale = rootView.findViewById<View>(R.id.view_male)!!
        viewGenderFemale = rootView.findViewById<View>(R.id.view_female)!!
        viewGenderOther = rootView.findViewById<View>(R.id.view_other)!!

        viewNameEditView = rootView.findViewById<View>(R.id.layout_profile_name_edit)!!

        viewPassword = rootView.findViewById<View>(R.id.row_password)!!
        viewNewPassword = rootView.findViewById<View>(R.id.row_new_password)!!
        viewConfNewPassword = rootView.findViewById<View>(R.id.row_confirm_new_password)!!

        buttonSave = findView<Button>(R.id.button_save)!!

        AnimatorUtils.setAnimation(photoLayoutSwitcher, AnimatorUtils.Animation.FADE)

        // Only the gender and name flippers are listed; the photo switcher is reset through
        // photoMode.
        animators = arrayOf(viewFlipperGender, viewFlipperName)

        animators?.forEach { animator ->
            showNameAnimator(animator)
        }

        setupFieldListeners()

        textFullName.setTextValidator(nameValidator)
        textPassword.setTextValidator(passwordValidator)
        textNewPassword.setTextValidator(newPasswordValidator)
        textConfirmNewPassword.setTextValidator(confirmNewPasswordValidator)
        textEmail.setBackgroundActiveView(viewEmail)
        textPhoneNumber.setBackgroundActiveView(viewPhoneNumber)
        viewPassword.setBackgroundColor(ViewUtils.getColor(android.R.color.white))
        textPassword.setBackgroundActiveView(viewPassword)

        // The gender row is hidden outright when the original profile already carries a gender.
        if (originalUser?.gender != null) {
            viewGenderView.visibility = View.GONE
        }

        // Fills the text only; the gender icon and dial prefix are set later by refreshUi.
        populateFields()

        profileImageView.setUser(editedUser)

        initFormHelper()

        textFullName.setOnTouchListener { v, event -> false }

        setHasOptionsMenu(true)
    }

    private fun setupFieldListeners() {
        // Phone number
        textPhoneNumber.onFocusChangeListener = passwordFocusListener

        textPassword.onFocusChangeListener = passwordFocusListener
        textNewPassword.onFocusChangeListener = passwordFocusListener
        textConfirmNewPassword.onFocusChangeListener = passwordFocusListener
        textEmail.onFocusChangeListener = passwordFocusListener

        setupClickListeners()

        // Name
        textFirstName.onFocusChangeListener = nameFocusListener
        textSurname.onFocusChangeListener = nameFocusListener
        textEmail.onFocusChangeListener = nameFocusListener

        textSurname.setOnEditorActionListener(nameEditorListener)
        textPassword.setOnEditorActionListener(passwordEditorListener)

        textPassword.addTextChangedListener(newPasswordWatcher)

        // The email field can take neither focus nor clicks, so it cannot be edited from the
        // keyboard here.
        textEmail.run {
            isFocusable = false
            isClickable = false
        }

    }

    private fun setupClickListeners() {
        // The FAB toggles between the two photo modes; entering SELECT also scrolls to the top.
        fabSelectPhoto.setOnClickListener {
            if (photoMode == PhotoMode.PHOTO) {
                setPhotoMode(PhotoMode.SELECT)
            } else {
                setPhotoMode(PhotoMode.PHOTO)
            }
        }

        viewPassword.setOnClickListener {
            textPassword.requestFocus()
            ViewUtils.showKeyboard(textPassword)
        }

        // Save runs only when every registered field passes validateAll; otherwise the form
        // scrolls to the bottom and nothing is sent.
        buttonSave.setOnClickListener {
            if (formHelper != null && formHelper!!.validateAll()) {
                saveProfile()
            } else {
                scrollView.smoothScrollTo(0, scrollView.bottom) // Scroll to bottom
            }
        }

        buttonCamera.setOnClickListener(photoClickListener)
        buttonGallery.setOnClickListener(photoClickListener)

        // Gender
        viewGenderEditView.setOnClickListener { showAnimatorChild(viewFlipperGender, R.id.layout_profile_gender_view) }

        viewGenderView.setOnClickListener(genderClickListener)
        textGender.setOnClickListener(genderClickListener)

        viewGenderMale.setOnClickListener(genderOptionClickListener)
        viewGenderFemale.setOnClickListener(genderOptionClickListener)
        viewGenderOther.setOnClickListener(genderOptionClickListener)

        // Name
        viewFlipperName.setOnClickListener(nameRowClickListener)
        textFullName.setOnClickListener(nameRowClickListener)
        viewNameEditView.setOnClickListener(nameRowClickListener)
    }

    /**
     * Initialize refreshable view content
     */
    private fun populateFields() {
        // Overwrites every field from editedUser. Any typing not yet committed by
        // nameFocusListener is lost, so callers commit before they refresh.
        primaryPhone = editedUser?.primaryPhone
        country = primaryPhone?.countryCodeObject

        // The trim removes leading and trailing characters up to and including the space, meaning
        // whitespace and control characters.
        textFullName.setText(editedUser?.fullName?.trim { it <= ' ' })
        textEmail.setText(editedUser?.email)

        textGender.text = editedUser?.getGenderString(activity)

        textFirstName.setText(editedUser?.firstName)
        textSurname.setText(editedUser?.lastName)

        textPhoneNumber.setText(primaryPhone?.number)
    }

    override fun refreshUi() {
        super.refreshUi()

        populateFields()

        if (editedUser != null) {
            // Icon follows the edited gender, so a choice shows before it is saved.
            imageGender.setImageResource(GenderIcons.iconFor(editedUser!!))
        }

        // Phone number
        if (country != null) {
            textPrefix.setText(country!!.formattedDial)
        }
    }

    /**
     * Switches without animation through showAnimatorChild. SELECT also scrolls to the top.
     */
    private fun setPhotoMode(newMode: PhotoMode) {
        setPhotoMode(newMode, false)
        if (newMode == PhotoMode.SELECT) {
            scrollView.smoothScrollTo(0, 0)
        }
    }

    private fun setPhotoMode(newMode: PhotoMode, animate: Boolean) {
        // Stored first so that showOnlyAnimators, called on the non-animated path, already sees
        // the new mode.
        photoMode = newMode

        val layoutId: Int
        val fabDrawableId: Int
        val fabBgColor: Int

        when (newMode) {
            PhotoMode.SELECT -> {
                layoutId = R.id.layout_select_photo
                fabDrawableId = R.drawable.icon_cancel_white_42
                fabBgColor = R.color.carnation
            }

            else -> {
                layoutId = R.id.layout_profile_photo
                fabDrawableId = R.drawable.icon_photoedit_42_white
                fabBgColor = R.color.masala
            }
        }

        fabSelectPhoto.setImageDrawable(ContextCompat.getDrawable(activity, fabDrawableId))
        fabSelectPhoto.backgroundTintList = resources.getColorStateList(fabBgColor)

        // The animated path skips showAnimatorChild, which matters because it is the one
        // showOnlyAnimators and onBackPressed use. The other path passes the switcher as shown, so
        // showOnlyAnimators does not call back into setPhotoMode.
        if (animate) {
            AnimatorUtils.showChild(photoLayoutSwitcher, layoutId)
        } else {
            showAnimatorChild(photoLayoutSwitcher, layoutId)
        }
    }

    /**
     * Builds a partial update holding only the changes. With original firstName "Ana" and input
     * "Ana", no first name is sent; a null original name differs from any input, even "".
     */
    private fun saveProfile() {
        val parameters = UpdateProfileRequest.Parameters()

        val inputName = textFirstName.text.toString()
        val inputSurname = textSurname.text.toString()
        val inputEmail = textEmail.text.toString()

        var isDirty = false

        // Gender counts as changed only when the original had none, matching the rule that an
        // existing gender can't be edited.
        val genderChanged = originalUser?.gender == null && editedUser?.gender != null
        if (genderChanged) {
            parameters.gender = editedUser?.gender
            isDirty = true
        }

        if (inputName != originalUser?.firstName) {
            parameters.firstName = inputName
            isDirty = true
        }

        if (inputSurname != originalUser?.lastName) {
            parameters.lastName = inputSurname
            isDirty = true
        }

        val newPhoto = photoFile != null
        if (newPhoto) {
            parameters.profilePicture = FileUpload(photoFile!!)
            isDirty = true
        }

        val emailChange = inputEmail != originalUser?.email
        if (emailChange) {
            parameters.email = inputEmail
            isDirty = true
        }

        // A password update is sent whenever the current-password field is non-empty. The new
        // value is read from the confirmation field, and validateAll has already passed by this
        // point.
        if (textPassword.length() > 0) {
            val oldPassword = textPassword.text.toString()
            val newPassword = textConfirmNewPassword.text.toString()
            parameters.password = UpdateProfileRequest.UpdatePassword(oldPassword, newPassword, true)
            isDirty = true
        }

        if (isDirty) {
            UpdateProfileTask(activity, updateListener).execute(parameters)
        } else {
            // Nothing changed, so edit mode closes with result false and no request is made.
            returnToViewMode(false)
        }
    }

    /**
     * Acts only when hosted by ProfileActivity; the result is set before the activity switches
     * back to its view state.
     */
    private fun returnToViewMode(result: Boolean) {
        val act = activity
        if (act is ProfileActivity) {
            act.finishWithResult(result)
            act.setState(ProfileActivity.ProfileState.VIEW)
        }
    }

    private fun showNameAnimator(child: ViewAnimator) {
        // The comparison result is not used
        child == viewFlipperName
    }

    /**
     * Hides the keyboard for whatever view has focus, then collapses every other flipper. The
     * photo selector collapses too unless it is the target. Last, it shows the requested child by
     * id.
     */
    private fun showAnimatorChild(animator: ViewAnimator, childId: Int) {
        ViewUtils.hideKeyboard(activity?.currentFocus)

        showOnlyAnimators(animator)
        AnimatorUtils.showChild(animator, childId)
    }

    /**
     * Any animator not passed in returns to child 0, and the photo area goes back to PHOTO with
     * animation. An empty call therefore collapses everything, while
     * showOnlyAnimators(viewFlipperName) leaves only the name flipper as it is.
     */
    private fun showOnlyAnimators(vararg shown: ViewAnimator) {
        refreshUi() // Update fields

        val shownAnimators = Arrays.asList(*shown)

        animators?.forEach { animator ->
            if (!shownAnimators.contains(animator) && animator.displayedChild != 0) {
                animator.displayedChild = 0
            }
        }

        if (!shownAnimators.contains(photoLayoutSwitcher) && photoMode != PhotoMode.PHOTO) {
            setPhotoMode(PhotoMode.PHOTO, true)
        }
    }

    private fun launchGallery() {
        // hostActivity() is asserted non-null, so this throws if the fragment is detached; the
        // gallery and camera paths share photoCompressListener.
        val ctx = hostActivity()!!
        ImagePicker.pickImage(ImagePicker.Source.GALLERY, ctx, photoCompressListener)
    }

    private fun launchCamera() {
        val ctx = hostActivity()!!
        ImagePicker.pickImage(ImagePicker.Source.CAMERA, ctx, photoCompressListener)
    }

    /**
     * Only camera grants launch anything here; other permission types are ignored.
     */
    override fun onPermissionGranted(permission: PermissionType, permissionRequest: Int) {
        if (permission === PermissionType.CAMERA) {
            launchCamera()
        }
    }

    /**
     * Default user is a new Passenger, so missing arguments give an empty profile rather than
     * null.
     */
    class ProfileArguments {
        var user: Passenger = Passenger()
    }
}

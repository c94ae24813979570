/*
 * Shows a passenger profile read from the hosting ProfileActivity: photo, name, email, rating and
 * primary phone number, plus a Facebook link button. Views are looked up once in onCreated, and
 * refresh copies the profile into them both then and on every resume, so changes the activity
 * makes show after returning. The button and the menu's edit item only forward to the activity,
 * linkFacebook and setState(EDIT), and both do nothing while the fragment isn't attached to a
 * ProfileActivity.
 */
package com.zalretro.passenger.ui.fragment.profile

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.R
import com.zalretro.passenger.data.model.user.Passenger
import com.zalretro.passenger.ui.activity.profile.ProfileActivity
import com.zalretro.passenger.ui.fragment.BaseFragment
import com.zalretro.passenger.ui.view.SplytButton
import com.zalretro.passenger.ui.view.imageview.UserPhotoImageView

/**
 * Fragment containing profile information.
 */
class ProfileViewFragment : BaseFragment() {

    //region Init

    private lateinit var labelName: TextView

    private lateinit var labelEmail: TextView

    private lateinit var labelPhone: TextView

    private lateinit var labelRating: TextView

    private lateinit var photoImageView: UserPhotoImageView

    private lateinit var buttonLinkFacebook: SplytButton

    override fun onCreated(state: Bundle?) {
        super.onCreated(state)

        labelName = findTextView(R.id.text_name)!!
        labelEmail = findTextView(R.id.text_email)!!
        labelPhone = findTextView(R.id.text_phone_number)!!
        labelRating = findTextView(R.id.profile_label_share_again)!!

        // The as? cast followed by !! throws if the view is missing or is another type, so the
        // layout and these classes must stay in step.
        photoImageView = (rootView.findViewById<View>(R.id.image_profile_photo) as? UserPhotoImageView)!!
        buttonLinkFacebook = (rootView.findViewById<View>(R.id.button_link_facebook) as? SplytButton)!!

        buttonLinkFacebook.setOnClickListener { profileActivity?.linkFacebook() }

        // Needed so the framework calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true)
        refresh()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_profile_view, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_profile_edit -> profileActivity?.setState(ProfileActivity.ProfileState.EDIT)
        }

        // The edit item isn't reported as consumed; the result is whatever the superclass returns.
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        refresh()
    }

    //endregion
    //region UI

    override fun refresh() {
        super.refresh()

        // Local copy so the smart cast holds, because the profile getter re-reads the activity on
        // each access.
        val profile = profile

        if (profile != null) {
            photoImageView.setUser(profile)

            labelName.text = profile.fullName
            labelEmail.text = profile.email
            labelRating.text = profile.ratingStr
            labelPhone.text = profile.primaryPhone.fullNumber
        }

        // Visibility stays unset when no profile flags are known
        ViewUtils.setVisible(buttonLinkFacebook, profile?.flags?.isFacebookLinked()?.not())
    }

    override fun getLayoutId() = R.layout.fragment_profile_view

    override fun getTitle(): String = this.getString(R.string.title_activity_profile)

    //endregion
    //region Helpers

    private val profile: Passenger? get() = profileActivity?.passengerProfile

    /**
     * Null when detached or hosted by another activity type, which turns every caller into a
     * no-op.
     */
    private val profileActivity: ProfileActivity? get() = activity as? ProfileActivity

    //endregion
}

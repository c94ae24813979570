/*
 * Runs the passenger profile screen and switches it between a view fragment declared in the layout
 * and an edit fragment placed in the generic fragment container. setState drives updateLayout,
 * which animates the header and bottom bar off-screen for editing or back for viewing, shifts the
 * toolbar colour and toggles the edit menu item. The animation listener shows the incoming
 * container when the animation starts and hides the outgoing one when it ends or is cancelled.
 * Going back to VIEW rebuilds the edit fragment from PassengerStore, so each edit starts from
 * stored data. initViews must run before any state change because it looks up every view the
 * animation moves.
 */
package com.zalretro.passenger.ui.activity.profile

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.view.Menu
import android.view.View
import com.zalretro.common.util.Dispatcher
import com.zalretro.common.util.ViewUtils
import com.zalretro.common.util.animation.color.ColorAnimator
import com.zalretro.passenger.R
import com.zalretro.passenger.controller.network.social.LinkFacebookRequest
import com.zalretro.passenger.data.model.user.Passenger
import com.zalretro.passenger.data.store.PassengerStore
import com.zalretro.passenger.ui.activity.base.FragmentHost
import com.zalretro.passenger.ui.fragment.FragmentOptions
import com.zalretro.passenger.ui.fragment.profile.ProfileEditFragment
import com.zalretro.passenger.ui.fragment.profile.ProfileViewFragment
import com.zalretro.passenger.util.FacebookHelper
import com.zalretro.passenger.core.settings.AppConfig
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker

class ProfileActivity : FragmentHost() {

    /**
     * Non-null while an edit fragment is shown, so attachEditFragment never adds a second one;
     * detachEditFragment clears it.
     */
    private var editFragment: ProfileEditFragment? = null
    /**
     * Null until the options menu is built, and until then setEditItemVisible has no item to
     * change.
     */
    private var menu: Menu? = null
    private var headerView: View? = null
    private var bottomView: View? = null
    private var profileViewContainer: View? = null
    private var fragmentContainer: View? = null
    private var profileViewFragment: ProfileViewFragment? = null

    /**
     * Starts in VIEW and only setState changes it; the title, the menu, the analytics calls and
     * hideInactiveContainer all read it.
     */
    private var state: ProfileState = ProfileState.VIEW

    private val dirtyFlag = DirtyFlag()

    override fun onResume() {
        super.onResume()
        // Reports whichever screen is current, so resuming while editing is tracked as the edit
        // screen.
        AnalyticsTracker.trackScreen(
            if (state == ProfileState.EDIT)
                R.string.anl_screen_edit_profile
            else
                R.string.anl_screen_view_profile
        )
    }

    override val layoutId: Int
        get() = R.layout.activity_profile

    override fun handleBack(fromBack: Boolean) {
        // Back while editing returns to the view state instead of leaving the activity.
        if (!isViewState) {
            setState(ProfileState.VIEW)
        } else {
            super.handleBack(fromBack)
        }
    }

    override fun initViews() {
        super.initViews()

        headerView = findViewById(R.id.profile_header)
        bottomView = findViewById(R.id.profile_bottom)

        profileViewContainer = findViewById(R.id.fragment_profile_view)
        // The hard cast requires the layout to declare a ProfileViewFragment at this id.
        profileViewFragment = fragmentManager.findFragmentById(R.id.fragment_profile_view) as ProfileViewFragment
        fragmentContainer = findViewById(R.id.fragment_container)

        // Builds the edit fragment ahead of time through Dispatcher, so the edit container already
        // holds one when the user first switches to EDIT.
        Dispatcher.post { rebuildFragment() }
    }

    private val isViewState: Boolean
        get() = state === ProfileState.VIEW

    fun setState(state: ProfileState) {
        // Repeating the current state does nothing, so the animation is not restarted; the field
        // is set before updateLayout because the listener reads it.
        if (state !== this.state) {
            this.state = state
            updateLayout(state === ProfileState.EDIT)
        }
    }

    // Slides the header and bottom bar out while editing and back in while viewing
    private fun updateLayout(editing: Boolean) {
        // The focused field may sit in the container that is about to be hidden, so the keyboard
        // goes first.
        ViewUtils.hideKeyboard(currentFocus)

        // The view fragment is refreshed only when returning to viewing, before its container is
        // shown again.
        if (!editing && profileViewFragment != null) {
            profileViewFragment?.refresh()
        }

        setEditItemVisible(!editing)

        // With a 120 px header and an 80 px bottom bar, editing targets -120 and +80, pushing each
        // fully off its edge; viewing targets 0, and a null view also gives 0.
        val headerEndY = if (editing) -(headerView?.height ?: 0) else 0
        val bottomEndY = if (editing) bottomView?.height ?: 0 else 0
        // Entering edit animates feedback_container to white, and leaving runs the reverse.
        val statusBarStartColor = if (editing) R.color.feedback_container else R.color.white
        val statusBarEndColor = if (editing) R.color.white else R.color.feedback_container

        val toolbar = findToolbar()
        val toolbarAnimator = ObjectAnimator.ofFloat(headerView, "translationY", headerEndY.toFloat())
        val menuAnimator = ObjectAnimator.ofFloat(bottomView, "translationY", bottomEndY.toFloat())
        val statusBarAnimator = ColorAnimator(toolbar, headerView)

        statusBarAnimator.setColorResources(statusBarStartColor, statusBarEndColor)

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(toolbarAnimator, menuAnimator, statusBarAnimator)
        animatorSet.duration = AppConfig.animationDuration()
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // state is already the new value here, so the incoming container appears and both
                // are visible during the slide.
                if (state === ProfileState.VIEW) {
                    profileViewContainer?.setVisibility(View.VISIBLE)
                } else {
                    fragmentContainer?.setVisibility(View.VISIBLE)
                }
            }

            override fun onAnimationEnd(animation: Animator) {
                hideInactiveContainer()

                // editing is captured when the animation is built, so the tracked screen matches
                // this transition.
                AnalyticsTracker.trackScreen(
                    if (editing)
                        R.string.anl_screen_edit_profile
                    else
                        R.string.anl_screen_view_profile
                )
            }

            override fun onAnimationCancel(animation: Animator) {
                // Also hides the outgoing container on cancel, so an interrupted transition does
                // not leave both containers shown.
                hideInactiveContainer()
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        animatorSet.start()

        // toolbarTitle reads state, which has already changed.
        updateToolbar()
    }

    private fun hideInactiveContainer() {
        // Acts on state when the animation finishes, which may differ from the state that started
        // it if setState ran again meanwhile.
        when (state) {
            ProfileState.VIEW -> {
                fragmentContainer?.setVisibility(View.GONE)
                // Replaces the edit fragment after its container is hidden, discarding unsaved
                // input.
                rebuildFragment()
            }
            ProfileState.EDIT -> profileViewContainer?.setVisibility(View.GONE)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        super.onCreateOptionsMenu(menu)
        this.menu = menu
        return true
    }

    // The view fragment adds the edit item each time the menu is built; while editing it is hidden.
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // The rule depends only on state, so calling this again gives the same result as
        // setEditItemVisible.
        menu?.findItem(R.id.menu_profile_edit)?.isVisible = state !== ProfileState.EDIT
        return super.onPrepareOptionsMenu(menu)
    }

    private fun setEditItemVisible(visible: Boolean) {
        val item = menu?.findItem(R.id.menu_profile_edit)
        if (item != null) {
            item.setVisible(visible)
        }
        // Runs the prepare step by hand, so the item follows the state even without the framework
        // rebuilding the menu.
        onPrepareOptionsMenu(menu)
    }

    override val toolbarTitle: String
        get() = getString(
            if (state === ProfileState.VIEW)
                R.string.profile_view_title
            else R.string.profile_edit_title
        )

    override val initToolbarAsBackAction: Boolean
        get() = true

    override val showBackButtonIfTopLevelScreen: Boolean
        get() = true

    val passengerProfile: Passenger
        get() = PassengerStore.passenger

    private fun attachEditFragment() {
        if (editFragment == null) {
            val options = FragmentOptions()
            // Shown without animation or back stack, so Back reaches handleBack instead of popping
            // the edit fragment.
            options.setAnimated(false)
            options.setAddToBackStack(false)

            val args = ProfileEditFragment.ProfileArguments()
            args.user = passengerProfile
            val f = ProfileEditFragment()
            f.setData(args)
            editFragment = f

            showFragment(f, options)
        }
    }

    private fun detachEditFragment() {
        showFragment(null)
        // Clearing the reference lets the next attachEditFragment create a new fragment.
        editFragment = null
    }

    private fun rebuildFragment() {
        detachEditFragment()
        attachEditFragment()
    }

    /**
     * Records the dirty value and sets RESULT_OK but does not call finish().
     */
    fun finishWithResult(dirty: Boolean) {
        dirtyFlag.setDirty(dirty)
        setResult(Activity.RESULT_OK, createResultIntent(dirtyFlag))
    }

    fun linkFacebook() {
        FacebookHelper.linkAccount(this, object : LinkFacebookRequest.Listener {
            override fun onSuccess(data: LinkFacebookRequest.ResponseData?) {
                // After a successful link the passenger is reloaded and the view fragment
                // refreshed; only onSuccess is handled.
                reloadPassenger { _, _ -> profileViewFragment?.refresh() }
            }
        })
    }

    enum class ProfileState {
        VIEW,
        EDIT
    }

    /**
     * Holds the dirty value for createResultIntent; only setDirty can change it.
     */
    class DirtyFlag {
        var value: Boolean = false
            private set

        fun setDirty(value: Boolean) {
            this.value = value
        }
    }
}

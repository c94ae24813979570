/*
 * Gives every screen fragment a shared lifecycle. onCreateView inflates the layout, and
 * onViewCreated runs the restore, set-up and refresh hooks in one fixed order. onStart and onStop
 * register the fragment with EventBus, and onResume refreshes the host's toolbar from the
 * overridable settings. viewBound is the shared flag that posted work checks, so nothing runs on a
 * destroyed view. The class also wraps progress dialogs, runtime permissions with a one-slot
 * pending action, and read access to the stored passenger and current journey through
 * JourneyStore.
 */
package com.zalretro.passenger.ui.fragment

import android.app.Activity
import android.app.Fragment
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.zalretro.common.model.User
import com.zalretro.common.permission.PermissionType
import com.zalretro.common.util.ArgumentReader
import com.zalretro.passenger.controller.callback.JourneyCallback
import com.zalretro.passenger.controller.loader.booking.JourneyProgressLoader
import com.zalretro.passenger.controller.network.booking.GetJourneyProgressRequest
import com.zalretro.passenger.controller.sender.booking.CancelJourneySender
import com.zalretro.passenger.core.entity.configuration.GroupConfiguration
import com.zalretro.passenger.core.journey.JourneyMode
import com.zalretro.passenger.core.model.JourneyResponse
import com.zalretro.passenger.core.model.journey.Journey
import com.zalretro.passenger.core.model.journey.JourneyPassengerGroup
import com.zalretro.passenger.data.model.user.Passenger
import com.zalretro.passenger.data.store.PassengerStore
import com.zalretro.passenger.ui.activity.base.FragmentHost
import com.zalretro.passenger.util.Logger
import com.zalretro.passenger.util.StringResources
import com.zalretro.passenger.util.shared.button.ButtonStateHandler
import de.greenrobot.event.EventBus

/**
 * The base of every screen fragment: inflates its layout, calls the view hooks in a fixed order,
 * registers its `onEvent` methods with EventBus while started, and gives the host its settings.
 */
abstract class BaseFragment : Fragment() {

    /**
     * True from the end of the set-up hooks until onDestroyView; posted actions check it before
     * running.
     */
    private var viewBound = false
    /**
     * At most one dialog exists at a time; hideProgress clears it.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * A single slot: a second request before the first result replaces the waiting action, and a
     * denied request leaves it there until it is replaced.
     */
    private var pendingPermissionAction: (() -> Unit)? = null

    /** The fragment's handler of activity events. */
    var activityCallback: Any? = null

    /** Drives the screen's action button once the view exists. */
    var buttonStateHandler: ButtonStateHandler? = null

    // Screen settings that subclasses override

    open fun getLayoutResId(): Int = 0

    open fun getLayoutId(): Int = 0

    /**
     * A non-zero getLayoutResId wins. With getLayoutResId at 0 and getLayoutId returning a layout,
     * that layout is used. The view is inflated unattached, because the fragment system attaches
     * it.
     */
    open fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        val layout = getLayoutResId().takeIf { it != 0 } ?: getLayoutId()
        return inflater.inflate(layout, container, false)
    }

    open fun getTitle(): String? = null

    open fun shouldShowTitle(): Boolean = true

    open fun hasToolbar(): Boolean = false

    open fun isBackEnabled(): Boolean = false

    open fun hasBackButton(): Boolean = false

    open fun showsBackButton(): Boolean = false

    open fun hasHomeButton(): Boolean = false

    open fun allowsBack(): Boolean = true

    open fun getCancelIcon(): Int = 0

    open val isCancelable: Boolean
        get() = false

    open val statusBarColor: Int
        get() = 0

    open fun getBackgroundColor(): Int = 0

    open val doneIcon: Int
        get() = 0

    open fun hasOptionsMenu(): Boolean = false

    open fun isBottomSheet(): Boolean = false

    open fun applyToolbarColor() {}

    // Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The options menu is opt-in through hasOptionsMenu.
        if (hasOptionsMenu()) setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            createContentView(inflater, container)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters here. State is restored before views bind, and views are set up before
        // lists fill. viewBound becomes true before the button handler and the refresh hooks run,
        // so those can rely on isViewBound(). An explicit buttonStateHandler is bound in
        // preference to an activityCallback that implements ButtonStateHandler.
        onRestoreState(savedInstanceState)
        restoreState(savedInstanceState)
        bindViews(savedInstanceState)
        onViewCreated(savedInstanceState)
        setUpViews(savedInstanceState)
        onContentViewCreated(savedInstanceState)
        onCreated(savedInstanceState)
        populateList(savedInstanceState)
        viewBound = true
        (buttonStateHandler ?: activityCallback as? ButtonStateHandler)?.bind()
        // A zero colour keeps the layout's own background; otherwise the value is a colour
        // resource resolved against the view's context.
        getBackgroundColor().takeIf { it != 0 }?.let { view.setBackgroundColor(ContextCompat.getColor(view.context, it)) }
        // Every refresh hook runs once here, after the background is set.
        onReset()
        refreshContent()
        refreshViews()
        refreshUi()
        updateViews()
        refresh()
        updateDisplay()
        updateContent()
        // Posted so adjustLayout sees a laid-out view; skipped if the view was destroyed before
        // the post ran.
        view.post { if (viewBound) adjustLayout(true) }
    }

    override fun onStart() {
        super.onStart()
        // Only classes with a public onEvent method register, since EventBus rejects a subscriber
        // without one. The isRegistered check stops a second onStart from registering twice.
        if (hasEventMethods() && !EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun onStop() {
        // Unregisters before super, so no event is delivered after the fragment stops.
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a fragment returning to the top re-applies its toolbar colour
        // and has the host rebuild the toolbar from its settings.
        applyToolbarColor()
        onFragmentShown()
        fragmentHost?.updateToolbar()
    }

    override fun onDestroyView() {
        // Cleared first so pending posts see the view as gone; the progress dialog is dismissed
        // along with the view.
        viewBound = false
        hideProgress()
        super.onDestroyView()
    }

    /**
     * A confirmed cancel notice (result 525): the screen that receives it cancels the ride on the server.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every request code reaches this check; only the result code is tested.
        if (resultCode == 525) CancelJourneySender(activity, null).send()
    }

    /**
     * javaClass.methods lists public methods, inherited ones included, so an onEvent declared in a
     * superclass also counts.
     */
    private fun hasEventMethods(): Boolean = javaClass.methods.any { it.name == "onEvent" }

    // Hooks

    protected open fun onRestoreState(savedInstanceState: Bundle?) {}

    protected open fun restoreState(savedInstanceState: Bundle?) {}

    protected open fun bindViews(savedInstanceState: Bundle?) {}

    protected open fun onViewCreated(savedInstanceState: Bundle?) {}

    protected open fun setUpViews(savedInstanceState: Bundle?) {}

    protected open fun onContentViewCreated(savedInstanceState: Bundle?) {}

    protected open fun onCreated(state: Bundle?) {}

    protected open fun populateList(savedInstanceState: Bundle?) {}

    protected open fun onReset() {}

    open fun refreshContent() {}

    open fun refreshViews() {}

    open fun refreshUi() {}

    open fun updateViews() {}

    open fun refresh() {}

    open fun updateDisplay() {}

    open fun updateContent() {}

    fun isViewBound(): Boolean = viewBound

    open fun onFragmentShown() {}

    open fun refreshLayout() {
        view?.requestLayout()
    }

    open fun adjustLayout(immediately: Boolean) {}

    open fun onBackPressed(fromUser: Boolean): Boolean = false

    open fun onBackRequested(animated: Boolean): Boolean = false

    // Views

    val rootView: View
        get() = view ?: throw IllegalStateException("The view of ${javaClass.simpleName} is not created yet")

    /**
     * Returns null before the view exists or when the id is absent; the result takes the caller's
     * view type without a check.
     */
    fun <T : View> findView(id: Int): T? = view?.findViewById(id)

    fun findTextView(id: Int): TextView? = findView(id)

    fun findButton(id: Int): Button? = findView(id)

    fun findEditText(id: Int): EditText? = findView(id)

    fun findRecyclerView(id: Int): RecyclerView? = findView(id)

    /**
     * Runs the action now if the view is laid out, else after its next layout pass.
     */
    fun runWhenReady(action: () -> Unit) {
        // rootView throws without a view, so this works only between onCreateView and
        // onDestroyView. A width above zero counts as laid out, and the posted action is dropped
        // if the view is destroyed first.
        val root = rootView
        if (root.width > 0) action() else root.post { if (viewBound) action() }
    }

    // Host, navigation and data

    val fragmentHost: FragmentHost?
        get() = activity as? FragmentHost

    open fun hostActivity(): Activity? = activity

    /**
     * Pops this screen from the host's back stack, or closes the host when it is the only one.
     */
    fun closeFragment() {
        // fragmentManager is null once the fragment is detached; in that case only the activity,
        // if there is one, is finished.
        val manager = fragmentManager
        if (manager != null && manager.backStackEntryCount > 0) manager.popBackStack() else activity?.finish()
    }

    fun onDataMissing() {
        // Logs and then leaves the screen, because it cannot run without its arguments.
        Logger.error("Arguments of ${javaClass.simpleName} are missing")
        closeFragment()
    }

    fun createIntent(context: Context?, cls: Class<*>?, data: Any?): Intent {
        // A missing context or class gives an empty Intent that carries no arguments.
        if (context == null || cls == null) return Intent()
        return Intent(context, cls).also { ArgumentReader.putArguments(it, data) }
    }

    fun setData(data: Any?) {
        // Replaces any earlier arguments; android.app.Fragment accepts this only before the
        // fragment is added.
        arguments = Bundle().also { ArgumentReader.putArguments(it, data) }
    }

    fun showProgress() {
        val activity = activity ?: return
        // Shows an indeterminate dialog with no title or message. A second call while one is
        // showing does nothing, and nothing shows without an activity.
        if (progressDialog == null) progressDialog = ProgressDialog.show(activity, null, null, true)
    }

    fun hideProgress() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    fun currentPassenger(): Passenger? = PassengerStore.passenger

    // Journey

    fun getEtaUnits(): StringResources.DurationUnit = StringResources.DurationUnit.MINS

    /** The configuration of the passenger's group; null until a journey is loaded. */
    val config: GroupConfiguration?
        get() = JourneyStore.passengerGroup?.configuration

    /** Whether the current journey is still active: not yet finished. */
    val isJourneyActive: Boolean
        get() = JourneyStore.journey.let { it != null && it.activeGroupJourneyState != JourneyPassengerGroup.State.FINISHED }

    open val scrollOffset: Float
        get() = 0f

    /**
     * Reloads the current journey; on success a [JourneyCallback] redraws. The code only tags the call.
     */
    fun requestJourney(requestCode: Int) {
        // load(false) fetches the progress. Only a fragment that is also a JourneyCallback
        // redraws; other fragments get no callback.
        JourneyProgressLoader(activity, object : GetJourneyProgressRequest.Listener {
            override fun onSuccess(response: JourneyResponse) {
                (this@BaseFragment as? JourneyCallback)?.refreshJourneyUi()
            }
        }).load(false)
    }

    /**
     * Runs the action now if the permission is granted; otherwise asks for it and runs it once granted.
     */
    fun runWithPermission(permission: PermissionType, action: () -> Unit) {
        // Without an activity the action does not run and no request is made.
        val activity = activity ?: return
        if (activity.checkSelfPermission(permission.androidName) == PackageManager.PERMISSION_GRANTED) {
            action()
        } else {
            // The enum ordinal is the request code, so onRequestPermissionsResult can map the
            // reply back to its PermissionType.
            pendingPermissionAction = action
            requestPermissions(arrayOf(permission.androidName), permission.ordinal)
        }
    }

    open fun onPermissionGranted(permission: PermissionType, permissionRequest: Int) {
        // Cleared after running so a later grant does not repeat it. An override that skips super
        // never runs the pending action.
        pendingPermissionAction?.invoke()
        pendingPermissionAction = null
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // An unknown request code is ignored. Only the first result is read, and an empty array
        // counts as not granted.
        val permission = PermissionType.values().getOrNull(requestCode) ?: return
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) onPermissionGranted(permission, requestCode)
    }

    /**
     * The same stored passenger, seen as a User.
     */
    companion object {

        /** The signed-in passenger. */
        val user: User?
            get() = PassengerStore.passenger
    }

    /**
     * The current journey, as the last progress reply gave it.
     */
    object JourneyStore {
        /**
         * Every value is read from PassengerStore on each access; only eta is held in this object.
         */
        val passenger: Passenger?
            get() = PassengerStore.passenger

        val journey: Journey?
            get() = PassengerStore.passenger.current

        /**
         * Null while there is no journey or the journey has no active group.
         */
        val passengerGroup: JourneyPassengerGroup?
            get() = journey?.activeJourneyPassengerGroup

        val isClassic: Boolean
            get() = JourneyMode.isClassicJourney()

        /** The latest ETA in minutes. */
        var eta: Int? = null
    }
}

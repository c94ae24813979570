/*
 * Base for screens that show one fragment at a time in R.id.fragment_container. onCreate picks the
 * layout, binds the toolbar and recomputes it after every back stack change. updateToolbar,
 * handleBack and the options menu all consult currentFragment, which subclasses may redirect.
 * Several settings come as a property and a getter that are both consulted, so overriding either
 * one works.
 */
package com.zalretro.passenger.ui.activity.base

import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import com.zalretro.common.util.ArgumentReader
import com.zalretro.common.view.base.LoadingHost
import com.zalretro.common.view.fragment.WebFragment
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.R
import com.zalretro.passenger.controller.network.user.RetrieveProfileRequest
import com.zalretro.passenger.controller.task.user.RetrieveProfileTask
import com.zalretro.passenger.data.model.user.Passenger
import com.zalretro.passenger.data.store.PassengerStore
import com.zalretro.passenger.ui.fragment.BaseFragment
import com.zalretro.passenger.ui.fragment.FragmentOptions

/**
 * An activity that shows its screens as fragments in R.id.fragment_container, under a toolbar that
 * follows the shown fragment's settings.
 */
abstract class FragmentHost : LoadingHost() {

    /**
     * True only between onResume and onPause; callers read it through isActive to skip screen work
     * while paused.
     */
    private var active = false
    /** The toolbar used as the action bar. */
    var toolbar: Toolbar? = null
        private set
    /**
     * Set by setToolbar; while it is true the up arrow shows on every screen, the top level
     * included.
     */
    private var toolbarAsBackAction = false

    /**
     * 0 means unset; onCreate then tries getLayoutResId and falls back to the generic toolbar
     * layout.
     */
    open val layoutId: Int
        get() = 0

    open fun getLayoutResId(): Int = 0

    /**
     * A non-null title keeps the toolbar shown and takes precedence over both getTitleText and the
     * fragment's title.
     */
    open val toolbarTitle: String?
        get() = null

    open fun getTitleText(): String? = null

    open val hasToolbar: Boolean
        get() = false

    open val initToolbarAsBackAction: Boolean
        get() = false

    open fun showsBackButton(): Boolean = false

    open val showBackButtonIfTopLevelScreen: Boolean
        get() = false

    open val toolbarBackgroundColor: Int
        get() = 0

    open fun getNavigationIconRes(): Int = 0

    /**
     * Runs last in onCreate, after the layout and the toolbar are set, so overrides can look up
     * views.
     */
    open fun initViews() {}

    /** The fragment whose settings the toolbar and back follow. */
    protected open val currentFragment: BaseFragment?
        get() = fragmentManager.findFragmentById(R.id.fragment_container) as? BaseFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId.takeIf { it != 0 } ?: getLayoutResId().takeIf { it != 0 }
                ?: R.layout.activity_generic_fragment_toolbar)
        // With no R.id.toolbar in the layout this does nothing, and the toolbar property stays
        // null.
        setToolbar(findToolbar(), initToolbarAsBackAction)
        if (toolbarBackgroundColor != 0) setToolbarColor(toolbarBackgroundColor)
        // Each push or pop recomputes the title, the arrow and the menu for the fragment now on
        // top.
        fragmentManager.addOnBackStackChangedListener { updateToolbar() }
        updateToolbar()
        initViews()
    }

    override fun onResume() {
        super.onResume()
        active = true
    }

    override fun onPause() {
        active = false
        super.onPause()
    }

    fun isActive(): Boolean = active

    override fun onBackPressed() {
        handleBack(true)
    }

    /**
     * Back from the key (true) or from the toolbar (false): the shown fragment may refuse or consume
     * it, a cancelable one closes the screen, otherwise the back stack pops or the screen closes.
     */
    open fun handleBack(fromBack: Boolean) {
        val fragment = currentFragment
        if (fragment?.allowsBack() == false) return
        // onBackPressed is tried only when onBackRequested returns false; either one returning
        // true ends the handling here.
        if (fragment != null && (fragment.onBackRequested(fromBack) || fragment.onBackPressed(fromBack))) return
        // A cancelable fragment closes the whole screen with RESULT_CANCELED, even when back stack
        // entries remain.
        if (fragment?.isCancelable == true) {
            setResult(RESULT_CANCELED)
            finish()
        } else if (fragmentManager.backStackEntryCount > 0) {
            fragmentManager.popBackStack()
        } else {
            finish()
        }
    }

    fun showFragment(fragment: Fragment?, options: FragmentOptions = FragmentOptions()) {
        val transaction = fragmentManager.beginTransaction()
        // A null fragment empties the container without touching the back stack.
        if (fragment == null) {
            fragmentManager.findFragmentById(R.id.fragment_container)?.let { transaction.remove(it) }
        } else {
            if (options.animated) transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
            // The first fragment gets no back stack entry, so back from it finishes the screen
            // instead of popping to an empty container.
            if (options.addToBackStack && fragmentManager.findFragmentById(R.id.fragment_container) != null) {
                transaction.addToBackStack(null)
            }
            transaction.replace(R.id.fragment_container, fragment)
        }
        // This commits even after the state is saved; such a commit is not kept if the activity is
        // then recreated.
        transaction.commitAllowingStateLoss()
    }

    fun findToolbar(): Toolbar? = findViewById(R.id.toolbar)

    /**
     * Uses the toolbar as the action bar; with [initAsBackAction] its navigation icon goes back.
     */
    fun setToolbar(toolbar: Toolbar?, initAsBackAction: Boolean) {
        // A null toolbar is ignored, and the earlier toolbar and back flag stay.
        toolbar ?: return
        this.toolbar = toolbar
        toolbarAsBackAction = initAsBackAction
        setSupportActionBar(toolbar)
        // The toolbar's navigation passes false, so fragments can tell it apart from the back key.
        toolbar.setNavigationOnClickListener { handleBack(false) }
        updateToolbar()
    }

    fun setToolbarColor(colorRes: Int) {
        toolbar?.setBackgroundColor(ContextCompat.getColor(this, colorRes))
    }

    /**
     * Shows the host toolbar when the host (or its title) or the shown fragment asks for it, and applies the title, the up arrow, the navigation icon and the status bar colour of the shown
     * fragment.
     */
    fun updateToolbar() {
        val actionBar = supportActionBar ?: return
        val fragment = currentFragment
        // Visibility is managed only while the bound toolbar is the layout's own.
        if (toolbar === findToolbar()) {
            if (hasToolbar || toolbarTitle != null || fragment?.hasToolbar() == true) actionBar.show() else actionBar.hide()
        }
        // The title comes from toolbarTitle, then getTitleText, then the fragment's title, the
        // last only if the fragment wants a title and its view is bound.
        val title = toolbarTitle ?: getTitleText() ?: fragment?.takeIf { it.shouldShowTitle() && it.isViewBound() }?.getTitle()
        // A web page sets its own title.
        if (title != null || fragmentManager.findFragmentById(R.id.fragment_container) !is WebFragment) actionBar.title = title.orEmpty()
        val fragmentBack = fragment != null && (fragment.isBackEnabled() || fragment.hasBackButton()
                || fragment.showsBackButton() || fragment.hasHomeButton())
        val back = toolbarAsBackAction || initToolbarAsBackAction || showsBackButton() || fragmentBack
        // Example: if the host only overrides showsBackButton and showBackButtonIfTopLevelScreen
        // is false, no arrow shows with an empty back stack, but one does after one push. A
        // fragment's own back setting shows the arrow even at the top level.
        val topLevel = fragmentManager.backStackEntryCount == 0
        val cancelIcon = fragment?.getCancelIcon() ?: 0
        // A toolbar set up as a back action shows its arrow on the first screen too.
        actionBar.setDisplayHomeAsUpEnabled(cancelIcon != 0 || toolbarAsBackAction || (back && (!topLevel || showBackButtonIfTopLevelScreen || fragmentBack)))
        // A fragment's cancel icon takes precedence over the host's navigation icon; with neither,
        // the icon is left as it was.
        if (cancelIcon != 0) {
            toolbar?.setNavigationIcon(cancelIcon)
        } else if (getNavigationIconRes() != 0) {
            toolbar?.setNavigationIcon(getNavigationIconRes())
        }
        // Only a non-zero fragment colour is applied; otherwise the last status bar colour stays.
        fragment?.statusBarColor?.takeIf { it != 0 }?.let { window.statusBarColor = ContextCompat.getColor(this, it) }
        invalidateOptionsMenu()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // A fragment with a done icon and a bound view gets an always-shown item with the id
        // menu_done.
        val doneIcon = currentFragment?.takeIf { it.isViewBound() }?.doneIcon ?: 0
        if (doneIcon != 0 && menu != null) {
            menu.add(Menu.NONE, R.id.menu_done, Menu.NONE, android.R.string.ok).setIcon(doneIcon)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_done) {
            // Done reaches the fragment as onBackPressed(false) without running handleBack, so the
            // fragment decides whether to leave; its return value is ignored.
            currentFragment?.onBackPressed(false)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    fun readArguments(): Any? = ArgumentReader.read(intent)

    fun createResultIntent(data: Any?): Intent = Intent().also { ArgumentReader.putArguments(it, data) }

    /**
     * Reloads the passenger into the store; a failure shows the default error dialog.
     */
    fun reloadPassenger(callback: (success: Boolean, passenger: Passenger?) -> Unit) {
        RetrieveProfileTask(this, object : RetrieveProfileRequest.Listener {
            override fun onSuccess(data: RetrieveProfileRequest.ResponseData?) {
                // The callback gets the stored passenger, not the response data.
                callback(true, PassengerStore.passenger)
            }

            override fun onFailure(e: NetworkException?): Boolean {
                callback(false, null)
                return false
            }
        }).execute()
    }
}

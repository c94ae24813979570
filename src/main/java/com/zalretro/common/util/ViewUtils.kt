/*
 * Groups static view, keyboard, layout and resource helpers. Getters that take no Context read
 * appContext, which only init sets, so they throw UninitializedPropertyAccessException until
 * SplytApplication.onCreate has called init. The size helpers build on layout-change listeners:
 * setOnSizeChanged ignores layouts that keep the same size and detaches once its listener returns
 * true, and onMeasured calls the listener at once when the view already has a width.
 */
package com.zalretro.common.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.support.v4.content.ContextCompat
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import com.google.android.gms.maps.model.LatLng
import com.zalretro.common.view.SplytToolbar
import com.zalretro.passenger.R

/**
 * View and resource helpers. The resource getters use the application context given to [init].
 */
object ViewUtils {

    /**
     * Holds the application context, so this object keeps no activity alive.
     */
    private lateinit var appContext: Context

    fun init(context: Context) {
        appContext = context.applicationContext
    }

    fun getColor(colorRes: Int): Int = ContextCompat.getColor(appContext, colorRes)

    fun getDimen(dimenRes: Int): Float = appContext.resources.getDimension(dimenRes)

    fun getDimension(context: Context, dimenRes: Int): Float = context.resources.getDimension(dimenRes)

    fun getDimensionPixelSize(dimenRes: Int): Int = getDimensionPixelSize(appContext, dimenRes)

    fun getDimensionPixelSize(context: Context, dimenRes: Int): Int = context.resources.getDimensionPixelSize(dimenRes)

    /**
     * Goes through the Float overload and truncates: 3 dp at density 1.5 is 4.5, returned as 4.
     */
    fun dpToPx(dp: Int): Int = dpToPx(dp.toFloat()).toInt()

    /**
     * applyDimension multiplies the value by the display density for the dip unit.
     */
    fun dpToPx(dp: Float): Float =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, appContext.resources.displayMetrics)

    /**
     * VISIBLE or GONE; null leaves the visibility as it is.
     */
    fun setVisible(view: View, visible: Boolean?) {
        // GONE rather than INVISIBLE, so a hidden view also gives up its layout space.
        visible?.let { view.visibility = if (it) View.VISIBLE else View.GONE }
    }

    /** The map position of a location; null when there is none. */
    fun toLatLng(location: LatLng?): LatLng? = location?.let { LatLng(it.latitude, it.longitude) }

    fun setClickListener(view: View, listener: View.OnClickListener) {
        view.setOnClickListener(listener)
    }

    fun hideKeyboard(view: View?) {
        view ?: return
        val manager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Flags of 0 put no HIDE_IMPLICIT_ONLY or HIDE_NOT_ALWAYS limit on hiding.
        manager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun showKeyboard(view: View) = showKeyboard(null, view)

    fun showKeyboard(activity: Activity?, view: View) {
        // view.post runs the block on the UI thread after the current work, so a view set up in
        // the same pass is in place before it requests focus.
        view.post {
            view.requestFocus()
            // A given activity supplies the system service; otherwise the view's own context does.
            val context = activity ?: view.context
            val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // SHOW_IMPLICIT marks the request as not coming directly from the user, so the system
            // may decline to show the keyboard.
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /**
     * The listener's result tells whether the key was handled.
     */
    fun setKeyPressListener(view: View, listener: (keyCode: Int, event: KeyEvent?) -> Boolean) {
        // Returning true consumes the key, so the view does not handle it further.
        view.setOnKeyListener { _, keyCode, event -> listener(keyCode, event) }
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target activity, finishing the
     * activities above it and delivering the intent to onNewIntent rather than recreating the
     * target.
     */
    fun prepareIntent(intent: Intent): Intent =
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)

    /**
     * Calls the listener with the view's size after each layout that changes it, until it returns true.
     */
    fun setOnSizeChanged(view: View, listener: (width: Int, height: Int) -> Boolean) {
        view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int,
                                        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // Only width and height are compared, so a 100x50 view that moves without resizing
                // does not reach the listener.
                if (right - left == oldRight - oldLeft && bottom - top == oldBottom - oldTop) return
                // The listener keeps getting size changes until it returns true.
                if (listener(right - left, bottom - top)) v.removeOnLayoutChangeListener(this)
            }
        })
    }

    /**
     * Calls the listener once the view has a size, at once if it already has one.
     */
    fun onMeasured(view: View, listener: (width: Int, height: Int) -> Boolean) {
        // A width above 0 means the view is laid out. A zero width, or a false result from the
        // immediate call, falls through to waiting for a size change.
        if (view.width > 0 && listener(view.width, view.height)) return
        setOnSizeChanged(view, listener)
    }

    fun measure(view: View) {
        // UNSPECIFIED specs let the view choose its own size, which can then be read from
        // measuredWidth and measuredHeight.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
    }

    /**
     * With attachToRoot false, the parent still supplies layout params but does not receive the
     * view.
     */
    fun inflate(parent: ViewGroup, layoutRes: Int, attachToRoot: Boolean): View =
            LayoutInflater.from(parent.context).inflate(layoutRes, parent, attachToRoot)

    /**
     * The view's rectangle in the container's content coordinates.
     */
    fun calculateObjectRectOnScreen(view: View, container: View): Rect {
        // Starts from the view's own size at the origin and adds each ancestor's left and top
        // until container is reached. For example, a 40x20 view at left 10 inside a child at left
        // 30 of the container gives left 40 and right 80.
        val rect = Rect(0, 0, view.width, view.height)
        var current: View? = view
        while (current != null && current !== container) {
            rect.offset(current.left, current.top)
            // If container is not an ancestor, the walk stops at the topmost View, so the
            // rectangle is relative to that view.
            current = current.parent as? View
        }
        return rect
    }

    /**
     * The in-ride toolbar look.
     */
    object ToolbarStyler {
        fun style(toolbar: SplytToolbar?) {
            toolbar ?: return
            // Colours are resolved through appContext, so init must already have run.
            toolbar.toolbar.setBackgroundColor(getColor(R.color.styleColourPrimary))
            toolbar.toolbar.setTitleTextColor(getColor(android.R.color.white))
        }
    }
}

/*
 * Base for single-message notifier screens built on fragment_notifier. Subclasses override the
 * text, icon, visibility and analytics properties. onViewCreated binds the views and click hooks,
 * and refreshViews copies the current property values into them. The screen name is tracked on
 * resume and the retry event on back, each only when its id is not -1. Helpers build a user photo
 * icon and format money amounts.
 */
package com.zalretro.passenger.ui.fragment.notifier

import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.zalretro.common.util.dpToPx
import com.zalretro.common.util.setVisible
import com.zalretro.passenger.R
import com.zalretro.passenger.data.model.user.Passenger
import com.zalretro.passenger.ui.fragment.BaseFragment
import com.zalretro.passenger.ui.view.imageview.UserPhotoImageView
import com.zalretro.passenger.util.AmountFormatter
import com.zalretro.passenger.util.ConfigFormatter
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker

abstract class NotifierFragment : BaseFragment() {

    /**
     * These four are set in onViewCreated, and every use goes through ?., so a view that is not
     * found is skipped.
     */
    private var titleView: TextView? = null
    private var contentView: TextView? = null
    private var cancelLink: TextView? = null
    private var confirmButton: Button? = null
    /**
     * These are lateinit, so reading them before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var imageIcon: ImageView
    private lateinit var iconViewContainer: ViewGroup

    /**
     * Placeholder returned by each text property that a subclass does not override.
     */
    private val defaultText: String
        get() = "Need to input"

    open fun isConfirmVisible(): Boolean {
        return true
    }

    open fun isCancelLinkVisible(): Boolean {
        return false
    }

    /**
     * Any value not above 0, such as the default -1, means no drawable, and refreshViews asks
     * createIconView instead.
     */
    open val iconResId: Int
        get() = -1

    open val isRetryable: Boolean
        get() = false

    open val isDismissible: Boolean
        get() = false

    /**
     * Called only when iconResId is not positive; returning null adds nothing.
     */
    open fun createIconView(): View? {
        return null
    }

    open val titleText: String
        get() = defaultText

    open val contentText: String
        get() = defaultText

    open val cancelLinkText: String
        get() = defaultText

    open val confirmText: String
        get() = defaultText

    /**
     * At -1, onResume tracks no screen.
     */
    protected open val screenNameResId: Int
        get() = -1

    /**
     * At -1, onBackPressed tracks no event.
     */
    protected open val retryEventResId: Int
        get() = -1

    override fun onViewCreated(savedInstanceState: Bundle?) {
        super.onViewCreated(savedInstanceState)
        cancelLink = findTextView(R.id.fragment_notifier_cancel)
        titleView = findTextView(R.id.fragment_notifier_title)
        confirmButton = findButton(R.id.fragment_notifier_confirm)
        contentView = findTextView(R.id.fragment_notifier_content)
        // Each ends in !!, so the layout must hold these ids with these view types, or this
        // throws.
        imageIcon = rootView.findViewById<ImageView>(R.id.image_cancel_icon)!!
        iconViewContainer = rootView.findViewById<ViewGroup>(R.id.view_icon_container)!!

        cancelLink?.setOnClickListener { onCancelLinkClicked() }
        confirmButton?.setOnClickListener { onConfirmClicked() }
        cancelLink?.apply {
            // The underline flag is OR-ed in, so the flags already on the paint are kept.
            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }
    }

    override fun refreshViews() {
        super.refreshViews()
        contentView?.text = contentText
        titleView?.text = titleText
        // Visibility is read again on each refresh. Text is set only on a visible button or link,
        // so a hidden one keeps its earlier text.
        confirmButton?.setVisible(isConfirmVisible())
        if (isConfirmVisible()) {
            confirmButton?.text = confirmText
        }
        cancelLink?.setVisible(isCancelLinkVisible())
        if (isCancelLinkVisible()) {
            cancelLink?.text = cancelLinkText
        }
        // Example: DriverCancelledFragment returns a positive drawable id, which goes to
        // imageIcon. The default -1 falls through to createIconView.
        val iconResId = this.iconResId
        if (iconResId > 0) {
            imageIcon.setImageResource(iconResId)
        } else {
            val view: View? = createIconView()
            if (view != null) {
                iconViewContainer.addView(view)
            }
        }
    }

    protected open fun onCancelLinkClicked() {}

    protected open fun onConfirmClicked() {}

    /**
     * Builds a square photo view: sizeDp 48 gives dpToPx(48) pixels per side, with FrameLayout
     * params to suit the icon container. passenger is passed through as given, null included.
     */
    protected fun createUserPhotoView(sizeDp: Int, passenger: Passenger?): View {
        val userPhotoImageView: UserPhotoImageView = UserPhotoImageView(activity)
        val sizePx: Int = dpToPx(sizeDp)
        userPhotoImageView.setUser(passenger)
        userPhotoImageView.layoutParams = FrameLayout.LayoutParams(sizePx, sizePx)
        return userPhotoImageView
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_notifier
    }

    protected fun formatCurrency(amount: Int, currencyCode: String?): String {
        // When findCurrency returns null for the code, the default currency is used.
        val currency = ConfigFormatter.findCurrency(currencyCode) ?: ConfigFormatter.defaultCurrency()
        return AmountFormatter.format(amount, currency)
    }

    public override fun onResume() {
        super.onResume()
        if (screenNameResId != -1) {
            AnalyticsTracker.track(screenNameResId)
        }
    }

    public override fun onBackPressed(fromUser: Boolean): Boolean {
        // The event is tracked before the base call, whatever that call returns.
        if (retryEventResId != -1) {
            AnalyticsTracker.track(retryEventResId)
        }
        return super.onBackPressed(fromUser)
    }
}

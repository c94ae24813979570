/*
 * Builds a driver matching card with a header, a price and time frame, a payment box and optional
 * car and pricing selectors, and lets the passenger change payment method, car and pricing from
 * it. Each change builds a fresh BookingConfiguration from the card's plan type and the host's
 * selected feature, then checks permission. If the check passes, the choice is saved through
 * SelectionStorage or FeatureStorage and refreshAll runs; otherwise a PermissionDialog is shown
 * and its result comes back through selectionChangedAction. refreshAll re-reads payment, pricing
 * and car state and posts SelectionRefreshed on the EventBus, and payment changes also post
 * PaymentChanged. Folded cards skip the close, notifications and selector wiring and run
 * primaryAction directly.
 */
package com.zalretro.passenger.ui.view.matching.card

import android.content.ActivityNotFoundException
import android.content.Intent
import android.support.annotation.DrawableRes
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.zalretro.common.model.User
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.R
import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.model.events.MatchingEvents
import com.zalretro.passenger.model.model.car.CarOption
import com.zalretro.passenger.model.model.feature.BookingConfiguration
import com.zalretro.passenger.model.model.feature.Feature
import com.zalretro.passenger.model.model.feature.FeatureCarType
import com.zalretro.passenger.model.model.feature.FeaturePricingType
import com.zalretro.passenger.model.model.feature.InnerType
import com.zalretro.passenger.model.model.feature.PaymentType
import com.zalretro.passenger.model.model.feature.PlanType
import com.zalretro.passenger.model.payment.PaymentMethod
import com.zalretro.passenger.data.store.PassengerStore
import com.zalretro.passenger.ui.activity.payment.PaymentAddActivity
import com.zalretro.passenger.ui.fragment.dialog.PaymentMethodDialog
import com.zalretro.passenger.ui.fragment.dialog.PermissionDialog
import com.zalretro.passenger.ui.fragment.dialog.selection.CarSelectionDialog
import com.zalretro.passenger.ui.fragment.dialog.selection.PaymentSelectionDialog
import com.zalretro.passenger.ui.fragment.dialog.selection.PricingSelectionDialog
import com.zalretro.passenger.ui.fragment.dialog.selection.SelectionDialog
import com.zalretro.passenger.ui.view.imageview.UserPhotoImageView
import com.zalretro.passenger.ui.view.matching.ChoiceSelectorView
import com.zalretro.passenger.ui.view.matching.data.MatchingData
import com.zalretro.passenger.ui.view.matching.data.MatchingInfo
import com.zalretro.passenger.ui.view.matching.model.MatchingCardModel
import com.zalretro.passenger.ui.view.payment.PaymentMethodView
import com.zalretro.passenger.util.FeatureStorage
import com.zalretro.passenger.util.SelectionStorage
import com.zalretro.passenger.util.SnackbarUtils
import com.zalretro.passenger.util.StringResources
import com.zalretro.passenger.util.date.DateFormats
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import de.greenrobot.event.EventBus
import java.util.Date
import java.util.Locale

/**
 * Base class for matching cards showing a driver together with payment, pricing and car selection.
 */
abstract class ClassicMatchingCard<T : MatchingData, C : MatchingCardModel<T>>(
        frame : View,
        card : C,
        val folded : Boolean)
    : MatchingCardBase<T, C>(frame, card), PaymentMethodDialog.Listener {

    protected val header = Header(frame.findViewById<View>(R.id.header)!!)
    /**
     * createPriceTimeFrame is open and runs during base-class construction, so an override runs
     * before any subclass property is initialized; the default only reads folded, which the
     * constructor has already set.
     */
    protected val priceTimeFrame : PriceTimeFrame = createPriceTimeFrame(frame.findViewById<View>(R.id.price_time_frame)!!)
    private val paymentBox : View = frame.findViewById<View>(R.id.payment_box)!!
    private val paymentView = PaymentMethodView(paymentBox)
    /**
     * The label is fixed here, and a click always goes to the card model's confirm, whatever
     * primaryAction holds.
     */
    private val confirmText : TextView = frame.findViewById<TextView>(R.id.matching_card_confirm)!!.apply {
        setText(R.string.booking_splyt_match_offer)
        setOnClickListener(ConfirmClickListener(card))
    }
    /**
     * A safe cast yields null when the layout lacks this view or it is another view type, so every
     * selector call below uses ?. and simply does nothing then.
     */
    private val pricingSelector : ChoiceSelectorView? = frame.findViewById<View>(R.id.matching_choice_selector_pricing) as? ChoiceSelectorView
    private val carSelector : ChoiceSelectorView? = frame.findViewById<View>(R.id.matching_choice_selector_car) as? ChoiceSelectorView
    /**
     * NONE mode skips synchronization, so this must only be read from one thread; the resource
     * decides whether hideActionButton may hide the button on folded cards.
     */
    private val showActionButtonFolded by lazy(LazyThreadSafetyMode.NONE) {
        SplytApplication.get().resources.getBoolean(R.bool.matching_show_action_button_folded)
    }
    /**
     * Stays null on folded cards, because init assigns it only when the card is unfolded.
     */
    private var closeButton : View? = null
    private var notificationsButton : View? = null
    /**
     * Starts as a no-op until a subclass or updateFacebookButton assigns it.
     */
    protected var primaryAction : () -> Unit = {}
    private val addPaymentAction : () -> Unit = {
        PaymentAddActivity.start(card.activity(), 794)
        AnalyticsTracker.trackEvent(R.string.anl_event_classic_card_add_payment)
    }
    /**
     * Passed to PermissionDialog as its result callback. On true the whole card is refreshed; on
     * false a PaymentChanged event with a null method and null configuration is posted.
     */
    private val selectionChangedAction = { success : Boolean ->
        if (success) refreshAll()
        else postConfiguration(null)
    }

    private val linkFacebookAction : () -> Unit = {
        card.linkFacebook()
    }

    /**
     * Opens a plain-text share chooser with the common sharing text; becomes the primary action
     * once the passenger is linked with Facebook.
     */
    private val shareAction : () -> Unit = {
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.action = Intent.ACTION_SEND
        sharingIntent.putExtra(Intent.EXTRA_TEXT,
                StringResources.getString(card.activity(), R.string.common_sharing_text))
        sharingIntent.type = "text/plain"
        try {
            card.activity().startActivity(Intent.createChooser(sharingIntent,
                    SplytApplication.get().getString(R.string.matching_fb_share)))
        } catch (ex : ActivityNotFoundException) {
            // Reached when no activity can handle the chooser intent, so the card shows a short
            // snackbar instead of crashing.
            SnackbarUtils.show(card.activity(), R.string.common_sharing_no_app, Snackbar.LENGTH_SHORT)
        }
    }

    /**
     * Goes into every configuration built by createConfiguration and enables the POOL exception in
     * updatePaymentState.
     */
    protected open val cardType : PlanType
            get() = PlanType.CLASSIC

    /**
     * Reads the global BookingConfiguration by default; paymentMethodId derives from it, so an
     * override changes both.
     */
    protected open fun getSelectedPayment() : PaymentMethod? = BookingConfiguration.paymentMethod

    protected open val paymentMethodType : PaymentType?
            get() = BookingConfiguration.paymentMethodType

    protected open val paymentMethodId : String?
            get() = getSelectedPayment()?.id

    init {
        if (!folded) {
            closeButton = frame.findViewById(R.id.close)
            closeButton?.setOnClickListener(CloseClickListener(card))
            notificationsButton = frame.findViewById(R.id.notifications)
            notificationsButton?.setOnClickListener(NotificationsClickListener)
            bindSelectorClicks(card)
        }

        // The listener reads primaryAction on each click, so reassigning it later changes what the
        // button does without binding a new listener.
        actionButton().setOnClickListener {
            // folded cards run the action directly, unfolded ones hand it to the card
            if (folded) {
                primaryAction()
            } else {
                card.runAction(primaryAction)
            }
        }

        paymentBox.setOnClickListener {
            AnalyticsTracker.trackEvent(R.string.anl_event_classic_card_open_payment)
            // With no selected method there is nothing to choose from, so the add-payment screen
            // opens directly.
            if (getSelectedPayment() == null) {
                startPaymentAdd()
            } else {
                val dialog = PaymentSelectionDialog()
                dialog.setOnPickListener(object : SelectionDialog.OnPickListener<PaymentMethod> {
                    override fun onPick(pickedItem : PaymentMethod?) {
                        // A null pick opens the add-payment screen; picking the method that is
                        // already selected does nothing and does not dismiss the dialog here.
                        if (pickedItem == null) {
                            startPaymentAdd()
                        } else if (pickedItem != getSelectedPayment()) {
                            dialog.dismiss()
                            applyPaymentMethod(pickedItem)
                            AnalyticsTracker.trackEvent(R.string.anl_event_classic_card_open_payment_select)
                        }
                    }
                })

                // Payment on board is offered only when both the global configuration and this
                // match's info allow it.
                val allowPaymentOnBoard = BookingConfiguration.isAllowPaymentOnBoard
                        && MatchingInfo.isPaymentOnBoardAllowed(card.data()?.info())

                // The host activity must be an AppCompatActivity, because the cast throws
                // otherwise; the same holds for both selector dialogs.
                dialog.show(card.activity() as AppCompatActivity, allowPaymentOnBoard, paymentMethodId)
            }
        }
    }

    protected val confirmTextView : TextView
        get() = confirmText

    protected open fun createPriceTimeFrame(frame : View) = PriceTimeFrame(frame, folded)

    /**
     * Opens the [PaymentAddActivity].
     */
    private fun startPaymentAdd() {
        // Unlike addPaymentAction, this opens the add screen without tracking an analytics event.
        PaymentAddActivity.start(card().activity(), 794)
    }

    /**
     * Called only for unfolded cards, so the selectors become visible and clickable only there.
     */
    private fun bindSelectorClicks(card: C) {
        carSelector?.visibility = View.VISIBLE
        pricingSelector?.visibility = View.VISIBLE

        carSelector?.setOnClickListener {
            openCarChooser(card)
        }
        pricingSelector?.setOnClickListener {
            openPricingChooser(card)
        }
    }

    /**
     * The allowed car is computed with payment and pricing added, while the dialog itself is shown
     * with a fresh configuration that holds only plan type and selected feature.
     */
    private fun openCarChooser(card : C) {
        val config = createConfiguration().apply {
            addPaymentToConfiguration()
            addPricingToConfiguration()
        }
        val picker = CarSelectionDialog.newInstance(config.getAllowedCar())
        picker.setOnPickListener(object : SelectionDialog.OnPickListener<CarOption> {
            override fun onPick(pickedItem : CarOption?) {
                // A null pick returns before tracking; picking the car already selected tracks the
                // event but applies nothing.
                val selectedFeature = pickedItem?.type ?: return
                if (pickedItem.type != config.selectedCar)
                    applyFeature(selectedFeature)
                AnalyticsTracker.trackEvent(R.string.anl_event_classic_card_open_car_select)
            }
        })
        picker.show(card.activity() as AppCompatActivity, createConfiguration())
    }

    /**
     * Pricing is resolved against the payment choice only, not the car, so the car never limits
     * which pricing starts selected.
     */
    private fun openPricingChooser(card : C) {
        val config = createConfiguration().apply {
            addPaymentToConfiguration()
        }
        val picker = PricingSelectionDialog.newInstance(config.selectedPricing)
        picker.setOnPickListener(object : SelectionDialog.OnPickListener<FeaturePricingType> {
            override fun onPick(pickedItem : FeaturePricingType?) {
                if (pickedItem != null && pickedItem != config.selectedPricing)
                    applyFeature(pickedItem)
                AnalyticsTracker.trackEvent(R.string.anl_event_classic_card_open_pricing_select)
            }
        })
        picker.show(card.activity() as AppCompatActivity, createConfiguration())
    }

    /**
     * Hides the action button if it is not meant to be shown on folded cards.
     *
     * @return True, if the button was hidden.
     */
    protected fun hideActionButton() : Boolean {
        // All three must hold: the resource allows hiding, the card is folded, and the host
        // listener permits it; otherwise the button is left as it is.
        return if (!showActionButtonFolded && folded && card().host().booking().listener.canHideActionButton()) {
            actionButton().visibility = View.GONE
            true
        } else false
    }

    /**
     * Shows the selected payment method in the payment box and enables the box unless the selection is locked.
     */
    fun updatePaymentState() : Boolean {
        // Always returns true, whichever branch runs.
        val method = getSelectedPayment()

        // Keep the payment box unchanged in online mode without a selected method, except in POOL mode
        if ((method != null || paymentMethodType != PaymentType.ONLINE) || cardType == PlanType.POOL) {
            paymentView.setPaymentMethod(method)
        }

        // When the selection is locked the box still shows the method but stops reacting to clicks
        // and hides its indicators.
        setPaymentEnabled(!isSelectionLocked)
        return true
    }

    private val isSelectionLocked get() = card().host().booking().listener.isSelectionLocked()

    /**
     * The triangle and line are optional in the layout and are toggled only when present.
     */
    private fun setPaymentEnabled(enabled : Boolean) {
        paymentBox.isClickable = enabled
        paymentBox.findViewById<View>(R.id.matching_inner_frame_payment_triangle)?.also {
            ViewUtils.setVisible(it, enabled)
        }
        paymentBox.findViewById<View>(R.id.matching_inner_frame_payment_line)?.also {
            ViewUtils.setVisible(it, enabled)
        }
    }

    /**
     * Builds a configuration from the current payment, pricing and car, drops ONLINE from the
     * choice, and then either saves the new method or asks for permission.
     */
    private fun applyPaymentMethod(method: PaymentMethod) {
        val config = createConfiguration().apply {
            addToConfiguration(selectedPayment)
            addToConfiguration(selectedPricing)
            addToConfiguration(selectedCar)
            removeTypeFromChoiceIfPresent(PaymentType.ONLINE)
        }

        val featurePaymentType = BookingConfiguration.getFeaturePaymentTypeFromPaymentMethod(method)

        // Posted before anything is saved, so the event carries whatever getSelectedPayment
        // returns at this point, together with the new configuration.
        postConfiguration(config)

        // On success, the configuration is saved for the PAYMENT type only, the method is saved,
        // the host listener is told through bindSelector, and the card refreshes.
        if (config.checkPermission(featurePaymentType)) {
            SelectionStorage.save(config, listOf(InnerType.PAYMENT))
            SelectionStorage.save(method)

            bindSelector(method)
            refreshAll()
        } else {
            PermissionDialog.newInstance(
                    config.choice,
                    method,
                    featurePaymentType,
                    selectionChangedAction
            ).show(card().activity().fragmentManager, PermissionDialog.Tag.PERMISSION.toString())
        }
    }

    /**
     * A null configuration also forces a null method, which is how a rejected permission is
     * reported through selectionChangedAction(false).
     */
    private fun postConfiguration(config: BookingConfiguration?) {
        val method: PaymentMethod? = if(config != null) getSelectedPayment() else null
        EventBus.getDefault().post(MatchingEvents.PaymentChanged(method, config))
    }

    /**
     * A missing passenger counts as not linked, so the button offers linking and primaryAction
     * becomes linkFacebookAction.
     */
    protected fun updateFacebookButton() {
        val passenger = PassengerStore.passenger
        if(passenger?.isLinkedWithFacebook ?: false) {
            actionButton().setText(R.string.matching_fb_share)
            setActionStyle(shareStyle())

            primaryAction = shareAction
        } else {
            actionButton().setText(R.string.matching_fb_link)
            setActionStyle(linkStyle())

            primaryAction = linkFacebookAction
        }
    }

    /**
     * Keeps the payment type and the other dimension of the choice: a car change carries the
     * current pricing and a pricing change carries the current car. Any other inner type returns
     * from the whole function, since apply is inline, so nothing is saved or shown.
     */
    private fun applyFeature(feature: Feature) {
        val config = createConfiguration().apply {
            addToConfiguration(paymentMethodType)
            when (feature.innerType) {
                InnerType.CAR -> addToConfiguration(selectedPricing)
                InnerType.PRICING -> addToConfiguration(selectedCar)
                else -> return
            }
        }

        // Only the changed inner type is saved in SelectionStorage. The casts rely on a CAR
        // feature being a FeatureCarType and a PRICING feature being a FeaturePricingType.
        if (config.checkPermission(feature)) {
            SelectionStorage.save(config, listOf(feature.innerType))
            when (feature.innerType) {
                InnerType.CAR -> FeatureStorage.save(feature as FeatureCarType)
                InnerType.PRICING -> FeatureStorage.save(feature as FeaturePricingType)
                else -> return
            }

            refreshAll()
        } else {
            // Added only on denial, so the dialog's choice includes the feature that was
            // requested.
            config.addToConfiguration(feature)
            PermissionDialog.newInstance(
                    config.choice,
                    feature,
                    selectionChangedAction
            ).show(card().activity().fragmentManager, PermissionDialog.Tag.PERMISSION.toString())
        }
    }

    /**
     * Every call returns a new configuration seeded with plan type and the host's selected
     * feature, so callers can add to it without touching shared state.
     */
    protected fun createConfiguration() = BookingConfiguration().apply {
        addToConfiguration(cardType)
        addToConfiguration(card().host().booking().listener.selectedFeature())
    }

    /**
     * With no allowed car, the STANDARD name and icon are shown. The selector is selectable only
     * when unlocked and more than one car is available, so a single available car leaves it fixed.
     */
    protected open fun updateCarSelector() {
        val config = createConfiguration().apply {
            addPaymentToConfiguration()
            addPricingToConfiguration()
        }
        val selectedCar = config.getAllowedCar()

        val carName = selectedCar?.i18n?.name ?: FeatureCarType.STANDARD.innerName
        @DrawableRes val carIcon = selectedCar?.type?.icon ?: FeatureCarType.STANDARD.icon

        carSelector?.setChoiceText(carName, carIcon)
        carSelector?.setSelectable(!isSelectionLocked && config.availableCars.size > 1)
    }

    protected fun updatePricingSelector() {
        val config = createConfiguration().apply {
            addPaymentToConfiguration()
        }
        // Without a resolved pricing, the selector keeps whatever it showed before.
        val selectedPricing = getSelectedPricing() ?: return
        pricingSelector?.setChoiceRes(selectedPricing.titleRes, selectedPricing.iconRes)
        pricingSelector?.setSelectable(!isSelectionLocked && config.allowedPricing.size > 1)
    }

    protected fun getSelectedPricing() = createConfiguration().apply {
        addPaymentToConfiguration()
    }.selectedPricing

    /**
     * Payment is updated first, then pricing, then car, and the refresh event is posted only after
     * all three views are current.
     */
    protected open fun refreshAll() {
        updatePaymentState()
        updatePricingSelector()
        updateCarSelector()

        postRefreshEvent()
    }

    private fun postRefreshEvent() {
        EventBus.getDefault().post(MatchingEvents.SelectionRefreshed())
    }

    /**
     * Binding new data refreshes only the selectors and only on unfolded cards; the payment box is
     * not touched here.
     */
    override fun bind(data : T) {
        if (!folded) {
            updatePricingSelector()
            updateCarSelector()
        }
    }

    override fun bindSelector(method : PaymentMethod) {
        card().host().booking().listener.onPaymentMethodSelected(method)
    }

    /**
     * Holds the driver's avatar, name and rating, and requires all four views in the header
     * layout.
     */
    protected inner class Header(private val frame: View) {
        private val avatar : UserPhotoImageView = frame.findViewById<UserPhotoImageView>(R.id.header_avatar)!!
        private val nameText : TextView = frame.findViewById<TextView>(R.id.header_name)!!
        private val ratingFrame = frame.findViewById<View>(R.id.rating_frame)!!
        private val ratingValue : TextView = ratingFrame.findViewById<TextView>(R.id.header_rating_value)!!

        /**
         * The stored rating is scaled by 5, so 0.86 is shown as 4.3; a null rating becomes 0,
         * which hides the rating frame.
         */
        fun bindUser(user: User) {
            setName(user.firstName)
            avatar.setUser(user)
            setRating((user.rating?.toFloat() ?: 0f) * 5)
        }

        fun setName(name: String?) {
            nameText.text = name ?: "\u2026"
        }

        /**
         * A null URL shows the default profile drawable instead of loading an image.
         */
        fun setAvatarUrl(url: String?) {
            if(url == null)
                avatar.setImageResource(R.drawable.profile_other_283)
            else
                avatar.setUrl(url)
        }

        /**
         * Locale.US keeps a dot as the decimal separator whatever the device locale is.
         */
        fun setRating(rating: Float) {
            ViewUtils.setVisible(ratingFrame, rating != 0f)

            if(rating != 0f) {
                ratingValue.text = "%.1f".format(Locale.US, rating)
            }
        }

        fun setRatingVisible(visible : Boolean) {
            ViewUtils.setVisible(ratingFrame, visible)
        }
    }

    /**
     * A nested class with no reference to the enclosing card view; it only holds the model and
     * forwards the click to confirm.
     */
    private class ConfirmClickListener<out T : MatchingData>(private val card : MatchingCardModel<T>)
        : View.OnClickListener {
        override fun onClick(view : View) {
            card.confirm()
        }
    }

    /**
     * Attached only to unfolded cards, in init; forwards the click to the model's close.
     */
    private class CloseClickListener<out T : MatchingData>(private val card : MatchingCardModel<T>)
        : View.OnClickListener {
        override fun onClick(view : View) {
            card.close()
        }
    }

    private object NotificationsClickListener : View.OnClickListener {
        override fun onClick(view : View) {
        }
    }

    /**
     * The compact mode, which is the folded flag by default, shows arrival as one inline line. The
     * full mode shows arrival and travel frames with dividers and shrinks the price text to fit
     * once.
     */
    protected open class PriceTimeFrame(frame : View, private val compact : Boolean) {
        private val frame: View

        private val arrivalFrame: View
        private val arrivalText: TextView

        private val travelFrame: View
        private val travelText: TextView

        private val priceDividerLeft: View
        private val priceDividerRight: View
        private val priceText: TextView

        private val scheduleFrame: View
        private val scheduledDate: TextView
        private val scheduledTime: TextView

        private val arrivalInline: TextView

        /**
         * @return True if the card should show the complete schedule date or false if it should only show
         * day and time.
         */
        protected open val showDate: Boolean = false

        /**
         * Maximum width of the price text view to fit into unfolded driver card. See [runWhenMeasured]
         */
        private var maxPriceWidth = -1
        /**
         * Once set, later prices are never shrunk again and keep the size chosen for the first
         * one.
         */
        private var priceAdjusted = false

        /**
         * Last price shown in the card. Starts with a placeholder so that the first real price is always set.
         */
        private var lastPrice = "MEASURE ME"

        /**
         * Minimum text size of [priceText] when it is shrunk to fit.
         */
        private val minPriceTextSize by lazy(LazyThreadSafetyMode.NONE) {
            ViewUtils.getDimension(frame.context, R.dimen.matching_price_min_text_size)
        }

        /**
         * Every view is required, and !! throws if the layout lacks any of them.
         */
        init {
            this.frame = frame
            arrivalFrame = frame.findViewById<View>(R.id.arrival_frame)!!
            arrivalText = arrivalFrame.findViewById<TextView>(R.id.arrival)!!
            travelFrame = frame.findViewById<View>(R.id.travel_frame)!!
            travelText = travelFrame.findViewById<TextView>(R.id.travel)!!
            priceDividerLeft = frame.findViewById<View>(R.id.price_divider_left)!!
            priceDividerRight = frame.findViewById<View>(R.id.price_divider_right)!!
            priceText = frame.findViewById<TextView>(R.id.price)!!
            scheduleFrame = frame.findViewById<View>(R.id.schedule_frame)!!
            scheduledDate = scheduleFrame.findViewById<TextView>(R.id.scheduled_date)!!
            scheduledTime = scheduleFrame.findViewById<TextView>(R.id.scheduled_time)!!
            arrivalInline = frame.findViewById<TextView>(R.id.arrival_inline)!!
        }

        /**
         * An unchanged price does nothing; the first real price always differs from the initial
         * lastPrice, so it is always set.
         */
        fun setPrice(price : String) {
            if (price != lastPrice) {
                priceText.text = price
                lastPrice = price
                if (canAdjustPrice) runWhenMeasured(::adjustPriceTextSize)
            }
        }

        private fun setDividersVisible(visible : Boolean) {
            ViewUtils.setVisible(arrivalFrame, visible)
            ViewUtils.setVisible(travelFrame, visible)
            ViewUtils.setVisible(priceDividerLeft, visible)
            ViewUtils.setVisible(priceDividerRight, visible)
        }

        /**
         * Sets the scheduled time for the current state. The display style of this information depends on [showDate].
         */
        fun setScheduledTime(time : Long) {
            // A scheduled ride shows no arrival, travel or dividers, only the date block or the
            // inline text.
            setDividersVisible(false)
            val date = Date(time)
            if (showDate) {
                scheduleFrame.visibility = View.VISIBLE
                arrivalInline.visibility = View.GONE
                scheduledDate.text = DateFormats.scheduledDateFormat().format(date)
                scheduledTime.text = DateFormats.scheduledTimeFormat().format(date)
            } else {
                scheduleFrame.visibility = View.GONE
                arrivalInline.visibility = View.VISIBLE
                arrivalInline.text = DateFormats.inlineDateFormat().format(date)
            }
        }

        /**
         * In compact mode the inline text is still filled when arrival is 0 or less, but the view
         * stays hidden; in full mode each value is formatted separately.
         */
        fun setArrival(arrival: Int, travel: Int) {
            setDividersVisible(!compact)
            ViewUtils.setVisible(arrivalInline, compact && arrival > 0)
            scheduleFrame.visibility = View.GONE

            if (compact) {
                arrivalInline.text = frame.context.getString(R.string.matching_arrival_inline,
                        StringResources.formatTime(arrival, StringResources.TimeUnit.MINS)
                )
            } else {
                setArrivalText(arrivalText, arrival)
                setArrivalText(travelText, travel)
            }
        }

        /**
         * A value of 0 or less has no meaningful time, so two dashes are shown.
         */
        private fun setArrivalText(view: TextView, arrival: Int) {
            if (arrival > 0) {
                view.text = StringResources.formatTimeStyled(arrival, StringResources.TimeUnit.MINS,
                        R.dimen.textsize_match_arrival_unfolded, R.dimen.textsize_match_arrival_units)
            } else {
                view.text = "--"
            }

        }

        /**
         * -1 means not measured yet. The first call defers work until the frame is measured, and
         * later calls run at once. For example, a width of 600 px with a side width of 100 px
         * gives a maximum price width of 400 px.
         */
        private fun runWhenMeasured(next: () -> Unit) {
            if (maxPriceWidth != -1) {
                // max price width is already measured
                next()
                return
            }

            ViewUtils.onMeasured(frame) { width, _ ->
                maxPriceWidth = width - ViewUtils.getDimensionPixelSize(frame.context,
                        R.dimen.matching_price_min_side_width) * 2
                next()
                true
            }
        }

        private val canAdjustPrice: Boolean
            get() = !compact && !priceAdjusted

        /**
         * Shrinks [priceText] until it fits into [maxPriceWidth] or reaches [minPriceTextSize].
         *
         *  This operation is only done once.
         */
        private fun adjustPriceTextSize() {
            // Starts from the full price text size and lowers it by 0.5 px per step, measuring
            // again each time. For example, going from 30 px to a 20 px minimum takes at most 20
            // steps, and it stops as soon as the text fits.
            ViewUtils.measure(priceText)
            var currentSize = ViewUtils.getDimension(
                    frame.context,
                    R.dimen.textsize_match_price)
            while (currentSize > minPriceTextSize && priceText.measuredWidth > maxPriceWidth) {
                currentSize -= 0.5f
                priceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentSize)
                ViewUtils.measure(priceText)
            }
            priceAdjusted = true
        }
    }
}
